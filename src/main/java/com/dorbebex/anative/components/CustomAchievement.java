package com.dorbebex.anative.components;

/**
 * Tracks progress and hidden state for one achievement. Reveal only goes from hidden to visible.
 */
class CustomAchievement {
    public final int type;
    private int progress;
    private boolean isHidden;

    public CustomAchievement(int type, int progress, boolean isHidden) {
        this.type = type;
        this.progress = progress;
        this.isHidden = isHidden;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    public void reveal() {
        isHidden = false;
    }

    public boolean isHidden() {
        return isHidden;
    }
}
