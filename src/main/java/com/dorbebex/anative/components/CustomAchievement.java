package com.dorbebex.anative.components;

/**
 * Tracks progress, total steps and hidden state for one achievement. Reveal only goes from hidden
 * to visible.
 */
class CustomAchievement {
    public final int type;
    public final int totalSteps;
    private int progress;
    private boolean isHidden;

    public CustomAchievement(int type, int progress, boolean isHidden, int totalSteps) {
        this.type = type;
        this.totalSteps = totalSteps;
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
