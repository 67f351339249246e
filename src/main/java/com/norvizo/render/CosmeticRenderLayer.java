/*
 * Draws a pet's equipped cosmetics on top of its entity model. submit drops non-pets, invisible
 * pets that aren't preview mannequins, and the pet being viewed in first person. It then picks
 * whose cosmetics to show (cosmetics-screen mannequin, kennel slot mannequin, title mannequin,
 * remote pet, else the local player's) and the per-slot offsets (server-synced for remote pets,
 * client defaults otherwise). Six slots go to renderSlotOnBone, which moves the pose stack onto
 * the head or body bone, applies the slot offset and the 1/16 scale, and submits either the item's
 * cube model or a plain colored box, plus a white shell when highlightedSlot names that slot. The
 * static highlightedSlot and highlightTick are shared by every instance of this layer.
 */
package com.norvizo.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.norvizo.Norvizo;
import com.norvizo.camera.PetCameraController;
import com.norvizo.compat.RenderCompat;
import com.norvizo.cosmetics.CosmeticItem;
import com.norvizo.cosmetics.CosmeticType;
import com.norvizo.cosmetics.EquippedCosmetics;
import com.norvizo.gui.CosmeticsScreen;
import com.norvizo.gui.KennelScreen;
import com.norvizo.gui.TitlePetRenderer;
import com.norvizo.multiplayer.RemotePetManager;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4f;

/**
 * Generic over any living-entity render state and any model that accepts it, so one layer class
 * can be attached to each pet renderer; only states that report norvizo_isPet get any drawing.
 */
public class CosmeticRenderLayer<S extends LivingEntityRenderState, M extends EntityModel<? super S>> extends RenderLayer<S, M> {
    /** When non-null, that slot's cosmetic gets a white outline — used for hover preview. */
    public static CosmeticType highlightedSlot = null;
    /** Incremented on every submit of this layer. */
    public static int highlightTick = 0;

    public CosmeticRenderLayer(RenderLayerParent<S, M> parent) {
        super(parent);
    }

    @Override
    public void submit(PoseStack matrices, SubmitNodeCollector queue, int light, S state, float limbAngle, float limbDistance) {
        // The state is cast to PetRenderStateAccess without a check, so every render state this
        // layer sees must implement it or a ClassCastException is thrown; non-pet states return
        // before any other work.
        if (!((PetRenderStateAccess) state).norvizo_isPet()) return;

        // Explicitly hide cosmetics on invisible entities (except mannequins and title pet)
        LivingEntity srcEntity = ((PetRenderStateAccess) state).norvizo_sourceEntity();
        // A null source entity skips this test and the cosmetics still render. The three mannequin
        // exemptions keep the previews in the cosmetics, kennel and title screens dressed even
        // when those entities are invisible.
        if (srcEntity != null && srcEntity.isInvisible()
                && !CosmeticsScreen.isMannequin(srcEntity)
                && !KennelScreen.isSlotMannequin(srcEntity)
                && !TitlePetRenderer.isTitleMannequin(srcEntity)) {
            return;
        }

        // First-person POV: skip cosmetic rendering (mirrors shouldRenderFirstPersonPet)
        if (PetCameraController.isActive()
                && PetCameraController.getMode() == PetCameraController.Mode.POV
                && srcEntity != null
                && srcEntity == PetCameraController.getPetEntity()) {
            return;
        }

        // Mannequin-aware cosmetics with slot overrides for Kennel preview
        EquippedCosmetics cosmetics;
        // Sources are tried in this order and the first match wins; a preview or remote lookup
        // that returns null cancels drawing rather than falling through, so such an entity shows
        // nothing instead of the local player's set.
        if (srcEntity != null && CosmeticsScreen.isMannequin(srcEntity)) {
            cosmetics = CosmeticsScreen.getMannequinCosmetics(srcEntity);
            if (cosmetics == null) return;
        } else if (srcEntity != null && KennelScreen.isSlotMannequin(srcEntity)) {
            cosmetics = KennelScreen.getSlotCosmetics(srcEntity);
            if (cosmetics == null) return;
        } else if (srcEntity != null && TitlePetRenderer.isTitleMannequin(srcEntity)) {
            cosmetics = TitlePetRenderer.getCosmetics(srcEntity);
            if (cosmetics == null) return;
        } else if (srcEntity != null && RemotePetManager.isRemotePet(srcEntity)) {
            cosmetics = RemotePetManager.getCosmeticsFor(srcEntity);
            if (cosmetics == null) return;
        } else {
            // Every other pet, including one with a null source entity, shows the local player's
            // equipped set.
            cosmetics = Norvizo.getInstance().getStateManager().getEquippedCosmetics();
        }
        // With nothing equipped the layer returns before the offset lookup and before
        // highlightTick advances.
        if (cosmetics.getAll().isEmpty()) return;

        EntityType<?> type = state.entityType;
        // Remote pet offsets — use server-synced values
        CosmeticOffsets.PetOffsets offsets;
        // offsets can be null when the type has neither client defaults nor server data; each slot
        // then gets a null offset, and renderSlotOnBone uses zero translation, no rotation and
        // scale 1.
        if (srcEntity != null && RemotePetManager.isRemotePet(srcEntity)) {
            offsets = resolveRemoteOffsets(srcEntity, type);
        } else {
            offsets = CosmeticOffsets.getOffsetsByType(type);
        }

        // Bones are looked up by name on this root on every submit, so a model with no head or
        // body bone within two levels draws that slot at the model's root space.
        ModelPart root = getParentModel().root();

        // Advances once per submit that has at least one equipped cosmetic, before any slot is
        // drawn.
        highlightTick++;

        // Head slots → attach to head bone
        renderSlotOnBone(matrices, queue, light, root, "head", true,
                CosmeticType.HAT, cosmetics.getEquipped(CosmeticType.HAT), offsets != null ? offsets.hat() : null);
        // Each slot call pushes and pops its own pose, so the hat's offset never shifts the
        // glasses; an unequipped slot returns before touching the stack.
        renderSlotOnBone(matrices, queue, light, root, "head", true,
                CosmeticType.GLASSES, cosmetics.getEquipped(CosmeticType.GLASSES), offsets != null ? offsets.glasses() : null);

        // Body slots → attach to body bone
        renderSlotOnBone(matrices, queue, light, root, "body", false,
                CosmeticType.COLLAR, cosmetics.getEquipped(CosmeticType.COLLAR), offsets != null ? offsets.collar() : null);
        renderSlotOnBone(matrices, queue, light, root, "body", false,
                CosmeticType.CAPE, cosmetics.getEquipped(CosmeticType.CAPE), offsets != null ? offsets.cape() : null);
        renderSlotOnBone(matrices, queue, light, root, "body", false,
                CosmeticType.BACK_ITEM, cosmetics.getEquipped(CosmeticType.BACK_ITEM), offsets != null ? offsets.backItem() : null);
        renderSlotOnBone(matrices, queue, light, root, "body", false,
                CosmeticType.WEAPON, cosmetics.getEquipped(CosmeticType.WEAPON), offsets != null ? offsets.weapon() : null);
    }

    /** Resolve per-slot offsets for a remote pet from server-synced data. */
    private CosmeticOffsets.PetOffsets resolveRemoteOffsets(LivingEntity entity, EntityType<?> type) {
        // The map is keyed first by entity type id string, then by slot name, with float arrays as
        // values; an absent or empty map means the client defaults apply unchanged.
        var remoteOffsets = RemotePetManager.getCosmeticOffsetsFor(entity);
        if (remoteOffsets == null || remoteOffsets.isEmpty()) {
            return CosmeticOffsets.getOffsetsByType(type);
        }

        // The registry key prints as namespace:path, for example minecraft:wolf, and the lookup
        // below only hits when the server used that same string.
        String typeKey = BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();
        var slotMap = remoteOffsets.get(typeKey);
        if (slotMap == null || slotMap.isEmpty()) {
            // No server data for this type — fall back to client defaults
            return CosmeticOffsets.getOffsetsByType(type);
        }

        // Build PetOffsets from server data, falling back to client defaults per-slot
        var defaults = CosmeticOffsets.getOffsetsByType(type);
        // A slot key present in the server map always wins, even when its array converts to null
        // because it holds fewer than four values; only an absent key falls back to the client
        // default. BOOTS is filled the same way as the other six.
        return new CosmeticOffsets.PetOffsets(
                slotMap.containsKey("HAT") ? slotOffsetFromArray(slotMap.get("HAT")) : (defaults != null ? defaults.hat() : null),
                slotMap.containsKey("GLASSES") ? slotOffsetFromArray(slotMap.get("GLASSES")) : (defaults != null ? defaults.glasses() : null),
                slotMap.containsKey("COLLAR") ? slotOffsetFromArray(slotMap.get("COLLAR")) : (defaults != null ? defaults.collar() : null),
                slotMap.containsKey("CAPE") ? slotOffsetFromArray(slotMap.get("CAPE")) : (defaults != null ? defaults.cape() : null),
                slotMap.containsKey("BACK_ITEM") ? slotOffsetFromArray(slotMap.get("BACK_ITEM")) : (defaults != null ? defaults.backItem() : null),
                slotMap.containsKey("WEAPON") ? slotOffsetFromArray(slotMap.get("WEAPON")) : (defaults != null ? defaults.weapon() : null),
                slotMap.containsKey("BOOTS") ? slotOffsetFromArray(slotMap.get("BOOTS")) : (defaults != null ? defaults.boots() : null)
        );
    }

    private CosmeticOffsets.SlotOffset slotOffsetFromArray(float[] arr) {
        // Layout is x, y, z, uniform scale, then optional rotX and rotY. For example {0, 2, -1,
        // 1.5} gives SlotOffset(0, 2, -1, 1.5, 1.5, 1.5, 0, 0); a three-element array gives null.
        if (arr == null || arr.length < 4) return null;
        float x = arr[0], y = arr[1], z = arr[2], s = arr[3];
        float rx = arr.length > 4 ? arr[4] : 0;
        float ry = arr.length > 5 ? arr[5] : 0;
        return new CosmeticOffsets.SlotOffset(x, y, z, s, s, s, rx, ry);
    }

    /** Parent bone names to search when the target bone isn't a direct child of root. */
    private static final String[] SEARCH_PARENTS = {"body", "bone", "root", "upper_body"};

    /** Find a bone by name in the model hierarchy, searching root children and common parents. */
    private ModelPart findBone(ModelPart root, String boneName) {
        // Searches at most two levels: a direct child of root, then the named child of the first
        // listed parent that has one, in array order; deeper bones are not found and null is
        // returned.
        if (root.hasChild(boneName)) return root.getChild(boneName);
        for (String parent : SEARCH_PARENTS) {
            if (root.hasChild(parent)) {
                ModelPart parentPart = root.getChild(parent);
                if (parentPart.hasChild(boneName)) {
                    return parentPart.getChild(boneName);
                }
            }
        }
        return null;
    }

    /**
     * Walks the model hierarchy to the named bone, applying each bone's translateAndRotate so the
     * cosmetic follows the bone's animated pose, then renders the item with the slot's offsets.
     */
    private void renderSlotOnBone(PoseStack matrices, SubmitNodeCollector queue, int light,
                                   ModelPart root, String boneName, boolean isHead,
                                   CosmeticType slotType, CosmeticItem item,
                                   CosmeticOffsets.SlotOffset offset) {
        // Returning before pushPose keeps the stack balanced for empty slots.
        if (item == null) return;
        matrices.pushPose();

        // Walk the Mojang hierarchy to the target bone, applying rotations
        boolean found = false;
        // A direct child needs only its own transform; a nested bone gets its parent's transform
        // first, because the child's pivot and rotation are relative to the parent. If neither
        // matches, no bone transform is applied and the item sits in the model's root space. The
        // break keeps the first matching parent in SEARCH_PARENTS order.
        if (root.hasChild(boneName)) {
            root.getChild(boneName).translateAndRotate(matrices);
            found = true;
        } else {
            for (String parentName : SEARCH_PARENTS) {
                if (root.hasChild(parentName)) {
                    ModelPart parent = root.getChild(parentName);
                    if (parent.hasChild(boneName)) {
                        parent.translateAndRotate(matrices);
                        parent.getChild(boneName).translateAndRotate(matrices);
                        found = true;
                        break;
                    }
                }
            }
        }

        // Now matrices is in the bone's space (relative to entity origin).
        // Apply user offsets and scale for cosmetic size.
        float x = 0, y = 0, z = 0, w = 1, rx = 0, ry = 0;
        // Of the offset's scale components only scaleW is read; with no offset the item sits at
        // the bone origin at scale 1.
        if (offset != null) { x = offset.x(); y = offset.y(); z = offset.z(); w = offset.scaleW(); rx = offset.rotX(); ry = offset.rotY(); }
        // Y is negated, so a positive y offset moves along the negative Y of bone space. The X
        // rotation is multiplied in before the Y rotation, and each is skipped when zero.
        matrices.translate(x, -y, z);
        if (rx != 0) matrices.mulPose(Axis.XP.rotationDegrees(rx));
        if (ry != 0) matrices.mulPose(Axis.YP.rotationDegrees(ry));
        // Dividing by 16 turns pixel-sized cosmetic coordinates into the block units left by the
        // bone transform: with w = 1, s = 0.0625 and the 6-pixel-wide fallback box spans 0.375
        // block. Negating both X and Y equals a 180 degree turn about Z, so face winding is
        // unchanged.
        float s = w / 16f;
        matrices.scale(-s, -s, s);

        // The model is looked up by item id; items without a registered model get a flat box in
        // the item's color.
        if (CosmeticModelRenderer.hasModel(item.id())) {
            renderModelOnBone(matrices, queue, light, item.id());
        } else {
            renderBoxOnBone(matrices, queue, light, item.color());
        }

        // Hover preview: scaled-up white outline around the item
        if (highlightedSlot == slotType) {
            matrices.pushPose();
            float outlineScale = 1.06f;
            matrices.scale(outlineScale, outlineScale, outlineScale);
            if (CosmeticModelRenderer.hasModel(item.id())) {
                renderOutlineModel(matrices, queue, item.id());
            } else {
                renderOutlineBox(matrices, queue);
            }
            matrices.popPose();
        }

        matrices.popPose();
    }

    /** Render outline model in flat white for hover preview. */
    private void renderOutlineModel(PoseStack matrices, SubmitNodeCollector queue, String cosmeticId) {
        CosmeticModelRenderer.CosmeticModel model = CosmeticModelRenderer.getModel(cosmeticId);
        if (model == null) return;

        Identifier whiteTex = Identifier.fromNamespaceAndPath("norvizo", "textures/misc/white.png");
        RenderType rt = RenderCompat.entityCutout(whiteTex);

        queue.submitCustomGeometry(matrices, rt, (pose, vc) -> {
            Matrix4f mat = pose.pose();
            for (CosmeticModelRenderer.CubeData cube : model.cubes()) {
                renderWhiteCube(vc, mat, cube);
            }
        });
    }

    /** Render mini outline box in flat white for hover preview. */
    private void renderOutlineBox(PoseStack matrices, SubmitNodeCollector queue) {
        Identifier whiteTex = Identifier.fromNamespaceAndPath("norvizo", "textures/misc/white.png");
        RenderType rt = RenderCompat.entityCutout(whiteTex);

        queue.submitCustomGeometry(matrices, rt, (pose, vc) -> {
            Matrix4f mat = pose.pose();
            // Half-extents in pixels: a 6×8×6 box centered on the bone-space origin, the same size
            // as the fallback box in renderBoxOnBone.
            float hw = 3, hh = 4, hd = 3;
            // Simple flat-white faces (no lighting needed)
            outlineQuad(vc, mat, -hw,-hh,-hd, hw,hh,-hd, 0, 0,-1);
            outlineQuad(vc, mat, -hw,-hh, hd, hw,hh, hd, 0, 0, 1);
            outlineQuad(vc, mat, -hw, hh,-hd, hw,hh, hd, 0, 1, 0);
            outlineQuad(vc, mat, -hw,-hh,-hd, hw,-hh,hd, 0,-1, 0);
            outlineQuad(vc, mat, -hw,-hh,-hd,-hw, hh, hd,-1, 0, 0);
            outlineQuad(vc, mat, hw,-hh,-hd, hw,hh, hd, 1, 0, 0);
        });
    }

    /**
     * Each cube grows by its inflate on every side and is mirrored in X. For origin (1, 0, -2),
     * size (2, 3, 4) and inflate 0.5, x spans -3.5 to -0.5, y -0.5 to 3.5 and z -2.5 to 2.5. Each
     * face passes two opposite corners and its outward normal.
     */
    private static void renderWhiteCube(VertexConsumer vc, Matrix4f mat, CosmeticModelRenderer.CubeData cube) {
        float inf = cube.inflate();
        float x0 = -(cube.originX() + cube.sizeX() + inf), y0 = cube.originY() - inf, z0 = cube.originZ() - inf;
        float x1 = -(cube.originX() - inf), y1 = cube.originY() + cube.sizeY() + inf, z1 = cube.originZ() + cube.sizeZ() + inf;
        outlineQuad(vc, mat, x0,y0,z1, x1,y1,z1, 0,0,1);
        outlineQuad(vc, mat, x1,y0,z0, x0,y1,z0, 0,0,-1);
        outlineQuad(vc, mat, x0,y0,z0, x0,y1,z1, -1,0,0);
        outlineQuad(vc, mat, x1,y0,z1, x1,y1,z0, 1,0,0);
        outlineQuad(vc, mat, x0,y1,z1, x1,y1,z0, 0,1,0);
        outlineQuad(vc, mat, x0,y0,z0, x1,y0,z1, 0,-1,0);
    }

    /**
     * Builds an axis-aligned quad from two opposite corners. When x1 equals x2 the face lies in a
     * YZ plane and the middle vertices take their Z from the other corner. For example, the
     * outline box's left face, corners (-3,-4,-3) and (-3,4,3), yields (-3,-4,-3), (-3,-4,3),
     * (-3,4,3), (-3,4,-3).
     */
    private static void outlineQuad(VertexConsumer vc, Matrix4f mat,
                                     float x1, float y1, float z1, float x2, float y2, float z2,
                                     float nx, float ny, float nz) {
        // Packed light 0xF000F0 is full block and sky light, so the outline ignores the scene
        // light passed to the layer.
        vc.addVertex(mat, x1, y1, z1).setColor(1f, 1f, 1f, 1f).setUv(0, 0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(nx, ny, nz);
        vc.addVertex(mat, x2, y1, x1 == x2 ? z2 : z1).setColor(1f, 1f, 1f, 1f).setUv(1, 0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(nx, ny, nz);
        vc.addVertex(mat, x2, y2, z2).setColor(1f, 1f, 1f, 1f).setUv(1, 1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(nx, ny, nz);
        vc.addVertex(mat, x1, y2, x1 == x2 ? z1 : z2).setColor(1f, 1f, 1f, 1f).setUv(0, 1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(nx, ny, nz);
    }

    /** Render an item's model cubes. */
    private void renderModelOnBone(PoseStack matrices, SubmitNodeCollector queue, int light,
                                    String cosmeticId) {
        CosmeticModelRenderer.CosmeticModel model = CosmeticModelRenderer.getModel(cosmeticId);
        if (model == null) return;
        RenderType rt = RenderCompat.entityCutout(model.texture());
        // UV scaling uses the model's texture width and height, which are passed with the scene
        // light to renderCubeWithPose for every cube.
        float texW = model.textureWidth(), texH = model.textureHeight();

        for (CosmeticModelRenderer.CubeData cube : model.cubes()) {
            // Apply per-cube bone transforms (rotation + pivot) from the item's internal bone structure
            boolean hasBoneTransform = cube.boneRotX() != 0 || cube.boneRotY() != 0 || cube.boneRotZ() != 0
                    || cube.pivotX() != 0 || cube.pivotY() != 0 || cube.pivotZ() != 0;
            // Cubes whose rotations and pivot are all zero skip the push and pop. Otherwise the
            // translate, rotate, translate-back sequence turns the cube about its pivot (given in
            // sixteenths) instead of the current origin, and the pop at the end of the iteration
            // restores the pose before the next cube.
            if (hasBoneTransform) {
                matrices.pushPose();
                // Translate to pivot, rotate, translate back (rotation order: Z then Y then X)
                matrices.translate(cube.pivotX() / 16f, cube.pivotY() / 16f, cube.pivotZ() / 16f);
                if (cube.boneRotZ() != 0) matrices.mulPose(Axis.ZP.rotationDegrees(cube.boneRotZ()));
                if (cube.boneRotY() != 0) matrices.mulPose(Axis.YP.rotationDegrees(cube.boneRotY()));
                if (cube.boneRotX() != 0) matrices.mulPose(Axis.XP.rotationDegrees(cube.boneRotX()));
                matrices.translate(-cube.pivotX() / 16f, -cube.pivotY() / 16f, -cube.pivotZ() / 16f);
            }

            // Each cube is submitted on its own while its pivot rotation is on the stack, and the
            // pop comes only after that submission.
            queue.submitCustomGeometry(matrices, rt, (pose, vc) -> {
                Matrix4f mat = pose.pose();
                CosmeticModelRenderer.renderCubeWithPose(vc, mat, cube, texW, texH, light);
            });

            if (hasBoneTransform) matrices.popPose();
        }
    }

    /** Fallback colored box when no model exists for this item. */
    private void renderBoxOnBone(PoseStack matrices, SubmitNodeCollector queue, int light, int argb) {
        // Alpha is dropped and the box is always opaque. For 0xFF3366CC: r = 0x33/255 = 0.2, g =
        // 0x66/255 = 0.4, b = 0xCC/255 = 0.8.
        float r = ((argb >> 16) & 0xFF) / 255f;
        float g = ((argb >> 8) & 0xFF) / 255f;
        float b = (argb & 0xFF) / 255f;

        Identifier whiteTex = Identifier.fromNamespaceAndPath("norvizo", "textures/misc/white.png");
        RenderType rt = RenderCompat.entityCutout(whiteTex);

        queue.submitCustomGeometry(matrices, rt, (pose, vc) -> {
            Matrix4f mat = pose.pose();
            float hw = 3, hh = 4, hd = 3;
            boxQuad(vc, mat, r,g,b, -hw,-hh,-hd, hw,hh,-hd, 0,0,-1, light);
            boxQuad(vc, mat, r,g,b, -hw,-hh, hd, hw,hh, hd, 0,0, 1, light);
            boxQuad(vc, mat, r,g,b, -hw, hh,-hd, hw,hh, hd, 0,1, 0, light);
            boxQuad(vc, mat, r,g,b, -hw,-hh,-hd, hw,-hh,hd, 0,-1,0, light);
            boxQuad(vc, mat, r,g,b, -hw,-hh,-hd,-hw, hh, hd,-1,0, 0, light);
            boxQuad(vc, mat, r,g,b, hw,-hh,-hd, hw,hh, hd, 1, 0, 0, light);
        });
    }

    /**
     * Same vertex order as outlineQuad, but tinted with the item color and lit by the scene's
     * packed light.
     */
    private static void boxQuad(VertexConsumer vc, Matrix4f mat, float r, float g, float b,
                                float x1, float y1, float z1, float x2, float y2, float z2,
                                float nx, float ny, float nz, int light) {
        vc.addVertex(mat, x1, y1, z1).setColor(r, g, b, 1f).setUv(0, 0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(nx, ny, nz);
        vc.addVertex(mat, x2, y1, x1 == x2 ? z2 : z1).setColor(r, g, b, 1f).setUv(1, 0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(nx, ny, nz);
        vc.addVertex(mat, x2, y2, z2).setColor(r, g, b, 1f).setUv(1, 1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(nx, ny, nz);
        vc.addVertex(mat, x1, y2, x1 == x2 ? z1 : z2).setColor(r, g, b, 1f).setUv(0, 1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(nx, ny, nz);
    }
}
