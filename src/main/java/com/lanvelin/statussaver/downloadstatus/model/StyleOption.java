/*
 * One selectable style choice: either a resource id or a URL under a fixed base, plus a premium
 * flag that adapters can clear. randomTextBackground picks one of the seven text background
 * drawables.
 */
package com.lanvelin.statussaver.downloadstatus.model;

import com.lanvelin.statussaver.downloadstatus.R;

import java.util.Random;

public class StyleOption {

    public int resourceId;

    public boolean premium;
    public String url;

    public StyleOption (int resourceId, boolean premium) {
        this.resourceId = resourceId;
        this.premium = premium;
    }

    /**
     * Prefixes the fixed base to the given name and leaves resourceId at 0. The int constructor
     * leaves url null.
     */
    public StyleOption (String url, boolean premium) {
        this.url = "http://photos.example/JSONAPI/StatusPhotos/"+url;
        this.premium = premium;
    }

    /**
     * Neither constructor sets this, so it stays null until assigned.
     */
    public ItemType type;
    public enum ItemType {
        IMAGE,
        FONT,
        COLOR,
    }

    public static int randomTextBackground() {
        // nextInt(7) yields 0 to 6, each mapped to text_bg_1 through text_bg_7, so every branch
        // has an equal chance. The final else is reached by no value.
        int index = new Random().nextInt(7);
        if (index == 0) {
            return R.drawable.text_bg_1;
        }
        else if (index == 1) {
            return R.drawable.text_bg_2;
        }
        else if (index == 2) {
            return R.drawable.text_bg_3;
        }
        else if (index == 3) {
            return R.drawable.text_bg_4;
        }
        else if (index == 4) {
            return R.drawable.text_bg_5;
        }
        else if (index == 5) {
            return R.drawable.text_bg_6;
        }
        else if (index == 6) {
            return R.drawable.text_bg_7;
        }
        else {
            return R.drawable.text_bg_2;
        }
    }

}
