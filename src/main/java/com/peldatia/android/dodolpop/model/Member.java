/*
 * Holds one account's identifiers and two comma-separated lists, one of owned pack ids and one of
 * owned media ids, each kept as a single string. The add methods append an id and put the
 * separator only between entries. The remove methods cut an id out by splitting the list on it and
 * joining the pieces that remain. Every string starts empty and the last-update value starts at
 * -1.
 */
package com.peldatia.android.dodolpop.model;

public class Member {
    private String storeAccount;
    private String deviceId;
    private String auxId;
    private String ownedPack;
    private String ownedMedia;
    private long   memberLastUpdate;

    public Member() {
        storeAccount = "";
        deviceId = "";
        auxId = "";
        ownedPack = "";
        ownedMedia = "";
        memberLastUpdate = -1;
    }

    public String getStoreAccount() {
        return storeAccount;
    }
    public void setStoreAccount(String storeAccount) {
        this.storeAccount = storeAccount;
    }
    public String getDeviceId() {
        return deviceId;
    }
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
    public String getAuxId() {
        return auxId;
    }
    public void setAuxId(String auxId) {
        this.auxId = auxId;
    }
    public String getOwnedPack() {
        return ownedPack;
    }
    public void setOwnedPack(String ownedPack) {
        this.ownedPack = ownedPack;
    }
    public String getOwnedMedia() {
        return ownedMedia;
    }
    public void setOwnedMedia(String ownedMedia) {
        this.ownedMedia = ownedMedia;
    }
    public long getMemberLastUpdate() {
        return memberLastUpdate;
    }
    public void setMemberLastUpdate(long memberLastUpdate) {
        this.memberLastUpdate = memberLastUpdate;
    }

    /**
     * Puts a comma only when the list already has an entry: adding "3" to "" gives "3", then
     * adding "5" gives "3,5". The list must not be null, because its length is read first.
     */
    public void addOwnedPack(String packId) {
        if (getOwnedPack().length() > 0) {
            setOwnedPack(getOwnedPack() + Constants.SEPARATOR_OWNED_INFO);
        }
        setOwnedPack(getOwnedPack() + packId);
    }

    /**
     * A null or empty list is left alone, and an exact match clears it. Otherwise the id, plus at
     * most one comma after it, is cut from every place it occurs, the pieces are joined, and a
     * comma left at either end is trimmed. Removing "5" from "3,5,7" splits into "3," and "7",
     * giving "3,7". Removing "7" gives "3,5,", and the trailing comma is then dropped to give
     * "3,5".
     */
    public void removeOwnedPack(String packId) {

        if (getOwnedPack() == null || getOwnedPack().length() == 0) {
            return;
        } else if (getOwnedPack().equals(packId)) {
            setOwnedPack("");
        } else {
            // The id is used as part of a regular expression here, followed by an optional comma.
            String[] otherOwnedPackIds = getOwnedPack().split(packId + "[" + Constants.SEPARATOR_OWNED_INFO + "]{0,1}");

            if (otherOwnedPackIds.length == 0) {
                return;
            } else {
                StringBuilder rebuildPackId = new StringBuilder();
                for (String packIds : otherOwnedPackIds) {
                    rebuildPackId.append(packIds);
                }
                if (rebuildPackId.charAt(0) == Constants.SEPARATOR_OWNED_INFO.charAt(0)) {
                    rebuildPackId = rebuildPackId.deleteCharAt(0);
                }
                if (rebuildPackId.charAt(rebuildPackId.length() - 1) == Constants.SEPARATOR_OWNED_INFO.charAt(0)) {
                    rebuildPackId = rebuildPackId.deleteCharAt(rebuildPackId.length() - 1);
                }
                setOwnedPack(rebuildPackId.toString());
            }
        }
    }

    /**
     * Follows the same joining rule as addOwnedPack, applied to the media list.
     */
    public void addOwnedMedia(String mediaId) {
        if (getOwnedMedia().length() > 0) {
            setOwnedMedia(getOwnedMedia() + Constants.SEPARATOR_OWNED_INFO);
        }
        setOwnedMedia(getOwnedMedia() + mediaId);
    }

    /**
     * Works like removeOwnedPack. Removing "2" from "1,2,3" gives "1,3"; removing "1" splits into
     * "" and "2,3", which joins to "2,3".
     */
    public void removeOwnedMedia(String mediaId) {

        if (getOwnedMedia() == null || getOwnedMedia().length() == 0) {
            return;
        } else if (getOwnedMedia().equals(mediaId)) {
            setOwnedMedia("");
        } else {
            String[] otherOwnedMediaIds = getOwnedMedia().split(mediaId + "[" + Constants.SEPARATOR_OWNED_INFO + "]{0,1}");
            if (otherOwnedMediaIds.length == 0) {
                return;
            } else {
                StringBuilder rebuildMediaId = new StringBuilder();
                for (String mediaIds : otherOwnedMediaIds) {
                    rebuildMediaId.append(mediaIds);
                }
                if (rebuildMediaId.charAt(0) == Constants.SEPARATOR_OWNED_INFO.charAt(0)) {
                    rebuildMediaId = rebuildMediaId.deleteCharAt(0);
                }
                if (rebuildMediaId.charAt(rebuildMediaId.length() - 1) == Constants.SEPARATOR_OWNED_INFO.charAt(0)) {
                    rebuildMediaId = rebuildMediaId.deleteCharAt(rebuildMediaId.length() - 1);
                }
                setOwnedMedia(rebuildMediaId.toString());
            }
        }
    }
}
