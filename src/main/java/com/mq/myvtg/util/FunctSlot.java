package com.mq.myvtg.util;

/** One shortcut on the home screen: its button, icon and label resources. */
public class FunctSlot {
    public final int buttonId;
    public final int iconId;
    public final int labelId;

    public FunctSlot(int buttonId, int iconId, int labelId) {
        this.buttonId = buttonId;
        this.iconId = iconId;
        this.labelId = labelId;
    }
}
