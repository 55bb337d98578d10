/*
 * Builds a horizontal row of sub-tab buttons from a list of ButtonInfo entries and highlights one
 * of them. Callers create entries with makeButtonByPreset or directly, append them with
 * addButtonInfo, then call makeView. makeView inflates one template per entry, shows either its
 * icon or its title, and highlights the first. setHighlightMenu later moves the highlight by index
 * and relies on the buttons list being built in the same order as the info list.
 */
package com.peldatia.android.dodolpop.topmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldatia.android.dodolpop.R;

import java.util.ArrayList;

public class SubTabView extends LinearLayout {

    public static final int SUBTAB_BUTTON_INFO_KEY = 1023;

    public static final String SUBTAB_BUTTON_PRESET_TAG_VIDEO = "Video";
    public static final String SUBTAB_BUTTON_PRESET_TAG_MUSIC = "Music";
    public static final String SUBTAB_BUTTON_PRESET_TAG_SOUNDCLIP = "Sound Clip";
    public static final String SUBTAB_BUTTON_PRESET_TAG_SEARCH = "Search";

    /**
     * Entries to render; makeView and setHighlightMenu read them by position, so this order is the
     * on-screen order.
     */
    private ArrayList<ButtonInfo> buttonInfos;
    /**
     * Inflated button views; index i here matches index i in buttonInfos.
     */
    private ArrayList<RelativeLayout> buttons;

    public SubTabView(Context context) {
        super(context);

        // Both constructors call makeView on a still-empty list, so no buttons exist until entries
        // are added and makeView is called again.
        initialize();
        makeView(context);
    }

    public SubTabView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
        makeView(context);
    }

    private void initialize() {
        this.setButtonInfos(new ArrayList<ButtonInfo>());
        this.buttons = new ArrayList<RelativeLayout>();
    }

    /**
     * Entries with a normalButtonImage show only the icon view, whose drawable is set by
     * setHighlightMenu rather than here; all other entries show their title.
     */
    public void makeView(Context context) {
        // inflate the button and add it to our layout.
        // 이미 리스트 안을 채웠다면 다 날리고 다시 해야함.
        this.removeAllViews();
        buttons.clear();

        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (ButtonInfo buttonInfo : this.getButtonInfos()) {
            RelativeLayout button = (RelativeLayout) inflater.inflate(
                    R.layout.view_subtab_btn_template, null);

            TextView titleView = (TextView) button
                    .findViewById(R.id.subtab_title);
            ImageView iconImage = (ImageView) button
                    .findViewById(R.id.subtab_icon_image);

            if (null != buttonInfo.normalButtonImage) {
                // if icon has been set, hide textview and show imageview.
                titleView.setVisibility(View.INVISIBLE);
                iconImage.setVisibility(View.VISIBLE);
            } else {
                // if icon has not been set, set text on textview and show
                // textview and hide imageview.
                iconImage.setVisibility(View.INVISIBLE);
                titleView.setVisibility(View.VISIBLE);

                titleView.setText(buttonInfo.buttonTitle);
            }

            // set click event on button
            button.setOnClickListener(buttonInfo.buttonClickListener);

            // The tag lets the listener stored in buttonInfo find out which entry was clicked from
            // the View it receives.
            button.setTag(buttonInfo);

            this.addView(button);

            buttons.add(button);

            // set width as weight.
            LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) button
                    .getLayoutParams();
            // getLayoutParams is only usable here because addView ran first: a template inflated
            // with a null parent has no params until addView gives it LinearLayout's default
            // LinearLayout.LayoutParams. Weight 1 on every button splits the spare width evenly,
            // so with four buttons each gets a quarter of the leftover space.
            layoutParam.width = LayoutParams.WRAP_CONTENT;
            layoutParam.height = LayoutParams.WRAP_CONTENT;
            layoutParam.weight = 1.f;

            button.setLayoutParams(layoutParam);
        }

        // With no entries, as right after construction, nothing is highlighted.
        if (this.buttons.size() > 0) {
            this.setHighlightMenu(0);
        }
    }

    /**
     * Marks button menuIndex with its underline and its selected icon or color, and resets every
     * other button to normal. An index outside 0..size-1, such as -1, leaves all buttons
     * unselected.
     */
    public void setHighlightMenu(int menuIndex) {
        for (int i = 0; i < this.buttons.size(); i++) {
            ButtonInfo buttonInfo = this.buttonInfos.get(i);
            RelativeLayout button = this.buttons.get(i);

            View underline = button.findViewById(R.id.subtab_underline);
            TextView titleView = (TextView) button
                    .findViewById(R.id.subtab_title);
            ImageView iconView = (ImageView) button
                    .findViewById(R.id.subtab_icon_image);
            if (i == menuIndex) {
                underline.setVisibility(View.VISIBLE);

                // Icon entries swap background drawables and text entries swap text color,
                // matching what makeView made visible.
                if (null != buttonInfo.normalButtonImage) {
                    iconView.setBackgroundDrawable(buttonInfo.selectedButtonImage);
                } else {
                    titleView.setTextColor(buttonInfo.selectedColor);
                }
            } else {
                underline.setVisibility(View.INVISIBLE);

                if (null != buttonInfo.normalButtonImage) {
                    iconView.setBackgroundDrawable(buttonInfo.normalButtonImage);
                } else {
                    titleView.setTextColor(buttonInfo.normalColor);
                }
            }
        }
    }

    /**
     * Gives the new entry the selected and unselected text colors, then preset-specific content.
     * The three media presets get a localized title and a tag, while BUTTON_SEARCH gets normal and
     * selected icons and no title. The entry is only returned, so add it with addButtonInfo and
     * call makeView to display it.
     */
    public ButtonInfo makeButtonByPreset(ButtonPresetType buttonPreset,
            OnClickListener onclickListener) {
        ButtonInfo buttonInfo = new ButtonInfo();
        buttonInfo.normalColor = this.getContext().getResources()
                .getColor(R.color.subtab_unselect_text_color);
        buttonInfo.selectedColor = this.getContext().getResources()
                .getColor(R.color.subtab_select_text_color);

        switch (buttonPreset) {
        case BUTTON_VIDEO: {
            buttonInfo.buttonTitle = this.getContext().getResources()
                    .getText(R.string.contents_video).toString();
            buttonInfo.buttonTag = SUBTAB_BUTTON_PRESET_TAG_VIDEO;
        }
            break;
        case BUTTON_MUSIC: {
            buttonInfo.buttonTitle = this.getContext().getResources()
                    .getText(R.string.contents_music).toString();
            buttonInfo.buttonTag = SUBTAB_BUTTON_PRESET_TAG_MUSIC;
        }
            break;
        case BUTTON_SOUNDCLIP: {
            buttonInfo.buttonTitle = this.getContext().getResources()
                    .getText(R.string.contents_sound_clip).toString();
            buttonInfo.buttonTag = SUBTAB_BUTTON_PRESET_TAG_SOUNDCLIP;
        }
            break;
        case BUTTON_SEARCH: {
            buttonInfo.normalButtonImage = this.getContext().getResources()
                    .getDrawable(R.drawable.btn_list_search_normal);
            buttonInfo.selectedButtonImage = this.getContext().getResources()
                    .getDrawable(R.drawable.btn_list_search_select);
            buttonInfo.buttonTag = SUBTAB_BUTTON_PRESET_TAG_SEARCH;
        }
            break;
        default:
            break;
        }

        buttonInfo.buttonClickListener = onclickListener;

        return buttonInfo;
    }

    public ArrayList<ButtonInfo> getButtonInfos() {
        return buttonInfos;
    }

    /**
     * Keeps the given list itself, so later addButtonInfo calls also add to the caller's list.
     */
    public void setButtonInfos(ArrayList<ButtonInfo> buttonInfos) {
        this.buttonInfos = buttonInfos;
    }

    public void addButtonInfo(ButtonInfo buttonInfo) {
        this.buttonInfos.add(buttonInfo);
    }

    /**
     * A non-static inner class, so each instance needs an enclosing SubTabView, as
     * makeButtonByPreset provides.
     */
    public class ButtonInfo {
        public String buttonTag;

        public String buttonTitle;
        public OnClickListener buttonClickListener;
        public int normalColor;
        public int selectedColor;
        /**
         * Whether this is null decides icon mode or text mode in both makeView and
         * setHighlightMenu.
         */
        public Drawable normalButtonImage;
        public Drawable selectedButtonImage;
    }

    public enum ButtonPresetType {
        BUTTON_VIDEO,
        BUTTON_MUSIC,
        BUTTON_SOUNDCLIP,
        BUTTON_SEARCH
    }
}
