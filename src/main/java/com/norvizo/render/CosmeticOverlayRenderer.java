/*
 * Draws the equipped cosmetics onto a living entity during world rendering, either as a registered
 * model or as a flat-colored box. renderCosmeticsInWorld reads the shared equipped set once, then
 * takes per-entity offsets and an interpolated head pose. It hands hat and glasses to
 * renderHeadSlot, which turns them with the head, and collar, cape, weapon and boots to
 * renderSlot; the back item is handled inline. Every box ends in renderBox, which writes six quads
 * through quad. Each pushPose here is matched by a popPose, so the caller's PoseStack is left as
 * it was.
 */
package com.norvizo.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.norvizo.Norvizo;
import com.norvizo.compat.RenderCompat;
import com.norvizo.cosmetics.CosmeticItem;
import com.norvizo.cosmetics.CosmeticType;
import com.norvizo.cosmetics.EquippedCosmetics;
import com.norvizo.state.PetStateManager;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4f;

public class CosmeticOverlayRenderer {

    /**
     * Called per entity per frame with the partial tick. Vertical positions are built from the
     * bounding-box height plus each slot's offset.
     */
    public static void renderCosmeticsInWorld(PoseStack poseStack, MultiBufferSource bufferSource,
                                               LivingEntity entity, float partialTick) {
        PetStateManager state = Norvizo.getInstance().getStateManager();
        EquippedCosmetics equipped = state.getEquippedCosmetics();
        // With nothing equipped, the offset lookup and the pose math are skipped.
        if (equipped.getAll().isEmpty()) return;

        CosmeticOffsets.PetOffsets offsets = CosmeticOffsets.getOffsets(entity);
        float h = entity.getBbHeight();
        CosmeticOffsets.HeadPivot headPivot = offsets.headPivot();

        // Head pose (simplified tracking)
        float bodyYaw = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
        float headYaw = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot);
        // rotLerp blends angles along the shorter arc, and wrapDegrees keeps the difference in
        // [-180, 180). For example, body 170 and head -170 give -340, which wraps to 20 rather
        // than nearly a full turn.
        float headYawDelta = Mth.wrapDegrees(headYaw - bodyYaw);
        float headPitch = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        // Limits the cosmetic's turn to ±50° yaw and ±40° pitch, whatever the entity's own head
        // does.
        headYawDelta = Mth.clamp(headYawDelta, -50f, 50f);
        headPitch = Mth.clamp(headPitch, -40f, 40f);
        // Small pets get a damped head pitch
        if (h < 0.8f) {
            // Applied after clamping, so a small pet tops out at 24° of pitch instead of 40°.
            headPitch *= 0.6f;
        }

        boolean sitting = CosmeticOffsets.isSitting(entity);
        // Only the head slots receive this; body slots and the back item ignore sitting.
        float sittingDrop = sitting ? headPivot.sittingDropY() : 0f;

        // ── HEAD SLOTS ──
        renderHeadSlot(poseStack, bufferSource,
                equipped.getEquipped(CosmeticType.HAT), offsets.hat(),
                h, headPivot, headYawDelta, headPitch, sittingDrop,
                0.25f, 0.30f, 0.25f);

        // Base sizes are half extents, so glasses at scale 1 are 0.60 wide, 0.12 tall and 0.04
        // deep.
        renderHeadSlot(poseStack, bufferSource,
                equipped.getEquipped(CosmeticType.GLASSES), offsets.glasses(),
                h, headPivot, headYawDelta, headPitch, sittingDrop,
                0.30f, 0.06f, 0.02f); // width, height, depth
        // ── BODY SLOTS (no head tracking) ──
        renderSlot(poseStack, bufferSource,
                equipped.getEquipped(CosmeticType.COLLAR), offsets.collar(),
                h, 0.22f, 0.04f, 0.22f);


        renderSlot(poseStack, bufferSource,
                equipped.getEquipped(CosmeticType.CAPE), offsets.cape(),
                h, 0.20f, 0.25f, 0.02f);

        renderSlot(poseStack, bufferSource,
                equipped.getEquipped(CosmeticType.WEAPON), offsets.weapon(),
                h, 0.03f, 0.30f, 0.03f);


        renderSlot(poseStack, bufferSource,
                equipped.getEquipped(CosmeticType.BOOTS), offsets.boots(),
                h, 0.06f, 0.05f, 0.08f);

        // ── BACK ITEM ──
        CosmeticItem back = equipped.getEquipped(CosmeticType.BACK_ITEM);
        if (back != null) {
            var o = offsets.backItem();
            if (CosmeticModelRenderer.hasModel(back.id())) {
                CosmeticModelRenderer.renderModel(poseStack, bufferSource, back.id(),
                        o.x(), o.y(), o.z(), h, o.scaleW());
            } else {
                float s = o.scaleW();
                // Any id containing "wings" gets two boxes. At scale 1 each is centered 0.15 off
                // o.x with half-width 0.15, so together they span o.x-0.3 to o.x+0.3 and meet at
                // o.x.
                if (back.id().contains("wings")) {
                    renderBox(poseStack, bufferSource, o.x() - 0.15f * s, h + o.y(), o.z(),
                            0.15f * s, 0.15f * s, 0.02f * s, back.color());
                    renderBox(poseStack, bufferSource, o.x() + 0.15f * s, h + o.y(), o.z(),
                            0.15f * s, 0.15f * s, 0.02f * s, back.color());
                } else {
                    renderBox(poseStack, bufferSource, o.x(), h + o.y(), o.z(),
                            0.12f * s, 0.12f * s, 0.08f * s, back.color());
                }
            }
        }
    }

    /** Renders a cosmetic that follows the head rotation. */
    private static void renderHeadSlot(PoseStack ps, MultiBufferSource buf, CosmeticItem item,
                                        CosmeticOffsets.SlotOffset offset, float entityH,
                                        CosmeticOffsets.HeadPivot pivot,
                                        float headYawDelta, float headPitch, float sittingDrop,
                                        float baseW, float baseH, float baseD) {
        // An empty slot draws nothing and leaves the stack untouched.
        if (item == null) return;

        ps.pushPose();

        // sittingDrop moves only this rotation pivot.
        float pivotY = entityH + pivot.pivotY() - sittingDrop;
        float pivotZ = pivot.pivotZ();

        // Pivot at neck joint, rotate head
        ps.translate(0, pivotY, pivotZ);
        // Yaw is applied before pitch, so the pitch tilts about the head's already-turned side
        // axis.
        ps.mulPose(Axis.YN.rotationDegrees(headYawDelta));
        ps.mulPose(Axis.XP.rotationDegrees(headPitch));

        // Offset relative to pivot
        float relX = offset.x();
        // With zero yaw and pitch, pivotY + relY equals entityH + offset.y, the spot a body slot
        // would use; rotation then swings the item about the pivot. For example, entityH 1.0,
        // pivot.pivotY 0.1 and offset.y 0.2 give pivotY 1.1 and relY 0.1.
        float relY = entityH + offset.y() - pivotY;
        float relZ = offset.z() - pivotZ;

        if (CosmeticModelRenderer.hasModel(item.id())) {
            // Height is passed as 0 because relY already includes entityH.
            CosmeticModelRenderer.renderModel(ps, buf, item.id(),
                    relX, relY, relZ, 0, offset.scaleW());
        } else {
            float s = offset.scaleW();
            renderBox(ps, buf, relX, relY, relZ,
                    baseW * s, baseH * s, baseD * s, item.color());
        }

        ps.popPose();
    }

    /** Renders a cosmetic without head tracking (used for body slots). */
    private static void renderSlot(PoseStack ps, MultiBufferSource buf, CosmeticItem item,
                                    CosmeticOffsets.SlotOffset offset, float entityH,
                                    float baseW, float baseH, float baseD) {
        if (item == null) return;

        if (CosmeticModelRenderer.hasModel(item.id())) {
            // Raw offsets go in with entityH as its own argument, since no translation has been
            // applied here.
            CosmeticModelRenderer.renderModel(ps, buf, item.id(),
                    offset.x(), offset.y(), offset.z(), entityH, offset.scaleW());
            return;
        }

        float s = offset.scaleW();
        // No push or pop is needed here; renderBox scopes its own translation.
        renderBox(ps, buf, offset.x(), entityH + offset.y(), offset.z(),
                baseW * s, baseH * s, baseD * s, item.color());
    }

    /** Renders a colored 3D box. */
    private static void renderBox(PoseStack poseStack, MultiBufferSource bufferSource,
                                   float x, float y, float z,
                                   float halfW, float halfH, float halfD, int argb) {
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        // The alpha byte is dropped and boxes are drawn opaque. For example, 0xFF3366CC gives r
        // 0.2, g 0.4, b 0.8.
        float r = ((argb >> 16) & 0xFF) / 255f;
        float g = ((argb >> 8) & 0xFF) / 255f;
        float b = (argb & 0xFF) / 255f;
        // A white texture under a cutout render type lets the vertex color alone set each face's
        // color.
        VertexConsumer consumer = bufferSource.getBuffer(RenderCompat.entityCutout(
                Identifier.fromNamespaceAndPath("norvizo", "textures/misc/white.png")));
        Matrix4f matrix = poseStack.last().pose();

        // Each face is given by two opposite corners and its outward normal, in the order back,
        // front, top, bottom, -x, +x.
        quad(consumer, matrix, r, g, b,-halfW, -halfH, -halfD,  halfW,  halfH, -halfD,  0,0,-1);
        quad(consumer, matrix, r, g, b,-halfW, -halfH,  halfD,  halfW,  halfH,  halfD,  0,0, 1);
        quad(consumer, matrix, r, g, b,-halfW,  halfH, -halfD,  halfW,  halfH,  halfD,  0,1, 0);
        quad(consumer, matrix, r, g, b,-halfW, -halfH, -halfD,  halfW, -halfH,  halfD,  0,-1,0);
        quad(consumer, matrix, r, g, b,-halfW, -halfH, -halfD, -halfW,  halfH,  halfD, -1,0, 0);
        quad(consumer, matrix, r, g, b, halfW, -halfH, -halfD,  halfW,  halfH,  halfD,  1,0, 0);

        poseStack.popPose();
    }

    /**
     * Builds a four-vertex rectangle from two opposite corners of an axis-aligned face, so the
     * corners must share one coordinate.
     */
    private static void quad(VertexConsumer c, Matrix4f m, float r, float g, float b,
                              float x1, float y1, float z1, float x2, float y2, float z2,
                              float nx, float ny, float nz) {
        // 0xF000F0 packs full block and sky light, so boxes ignore surrounding light. NO_OVERLAY
        // keeps the damage-flash tint off.
        c.addVertex(m, x1, y1, z1).setColor(r, g, b, 1f).setUv(0, 0)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(nx, ny, nz);
        // For x-facing faces (x1 == x2), the vertices step along z: (x,y1,z1), (x,y1,z2),
        // (x,y2,z2), (x,y2,z1). For the other faces the z choice swaps, so top and bottom still
        // close into a rectangle.
        c.addVertex(m, x2, y1, x1 == x2 ? z2 : z1).setColor(r, g, b, 1f).setUv(1, 0)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(nx, ny, nz);
        c.addVertex(m, x2, y2, z2).setColor(r, g, b, 1f).setUv(1, 1)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(nx, ny, nz);
        c.addVertex(m, x1, y2, x1 == x2 ? z1 : z2).setColor(r, g, b, 1f).setUv(0, 1)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(nx, ny, nz);
    }
}
