/*
 * Converts between file-type constants and stored integer codes: MP3 and 3GA map to 1 and 2, MP4
 * and 3GP to 101 and 102, and unknown to 0.
 */
package com.peldatia.android.dodolpop.model;

public enum FileType {
    FILETYPE_UNKNOWN,
    FILETYPE_MP3,
    FILETYPE_3GA,

    FILETYPE_MP4,
    FILETYPE_3GP;

    /**
     * A null type makes the switch throw; FILETYPE_UNKNOWN has no case and keeps the starting 0.
     */
    public static int toInt(FileType type) {
        int intValue = 0;
        switch (type) {
            case FILETYPE_MP3:
                intValue = 1;
                break;
            case FILETYPE_3GA:
                intValue = 2;
                break;
            case FILETYPE_MP4:
                intValue = 101;
                break;
            case FILETYPE_3GP:
                intValue = 102;
                break;
        }
        return intValue;
    }

    /**
     * Any code other than the four listed, 0 included, gives FILETYPE_UNKNOWN, so toEnum(toInt(t))
     * returns t for every constant.
     */
    public static FileType toEnum(int intType) {
        FileType type;
        switch (intType) {
            case 1:
                type = FILETYPE_MP3;
                break;
            case 2:
                type = FILETYPE_3GA;
                break;
            case 101:
                type = FILETYPE_MP4;
                break;
            case 102:
                type = FILETYPE_3GP;
                break;
            default:
                type = FILETYPE_UNKNOWN;
                break;
        }
        return type;
    }
}
