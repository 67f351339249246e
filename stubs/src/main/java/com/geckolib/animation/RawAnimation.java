/* Stand-in for the host class com.geckolib.animation.RawAnimation: only what the mod calls. */
package com.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    private final List<String> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenPlay(String animation) {
        stages.add(animation);
        return this;
    }

    public RawAnimation thenLoop(String animation) {
        // Marks looping by a name suffix; GeckoLib stores a loop type instead.
        stages.add(animation + " (loop)");
        return this;
    }

    @Override
    public String toString() {
        return String.join(" -> ", stages);
    }
}
