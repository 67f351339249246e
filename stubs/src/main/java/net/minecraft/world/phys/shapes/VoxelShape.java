/* Stand-in for the host class net.minecraft.world.phys.shapes.VoxelShape: only what the mod calls.
 * Either empty or a full block (see Shapes). */
package net.minecraft.world.phys.shapes;

public class VoxelShape {
    private final boolean empty;

    VoxelShape(boolean empty) {
        this.empty = empty;
    }

    public boolean isEmpty() { return empty; }
}
