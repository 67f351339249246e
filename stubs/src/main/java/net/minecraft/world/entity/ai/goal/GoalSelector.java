/* Stand-in for the host class net.minecraft.world.entity.ai.goal.GoalSelector: only what the mod calls. */
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class GoalSelector {
    private final List<Goal> goals = new ArrayList<>();

    public void removeAllGoals(Predicate<Goal> filter) { goals.removeIf(filter); }
}
