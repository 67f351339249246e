package com.norvizo.render;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.cache.model.BakedGeoModel;
import com.geckolib.cache.model.GeoBone;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.PerBoneRender;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.norvizo.Norvizo;
import com.norvizo.compat.RenderCompat;
import com.norvizo.cosmetics.CosmeticItem;
import com.norvizo.cosmetics.CosmeticType;
import com.norvizo.cosmetics.EquippedCosmetics;
import com.norvizo.gui.CosmeticsScreen;
import com.norvizo.multiplayer.RemotePetManager;

import java.util.function.BiConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4f;

/**
 * GeckoLib render layer that attaches cosmetic items to a specific bone.
 * Each pet renderer adds this layer with the bone name where it should render.
 */
public class GeoCosmeticLayer<T extends GeoAnimatable, R extends GeoRenderState> extends GeoRenderLayer<T, Void, R> {

    private final String targetBone;

    public GeoCosmeticLayer(GeoRenderer<T, Void, R> renderer, String targetBone) {
        super(renderer);
        this.targetBone = targetBone;
    }

    public void addPerBoneRender(RenderPassInfo<R> renderPassInfo, BiConsumer<GeoBone, PerBoneRender<R>> perBoneRender) {
        R renderState = renderPassInfo.renderState();

        // Get the source entity from the render state
        LivingEntity sourceEntity = null;
        if (renderState instanceof PetRenderStateAccess access) {
            sourceEntity = access.norvizo_sourceEntity();
        }

        // Determine which cosmetics to use:
        // 1. Mannequin (picker preview) -> use temp cosmetics
        // 2. Remote pet (other players) -> use cosmetics from sync cache
        // 3. Local pet -> use StateManager cosmetics
        EquippedCosmetics cosmetics;
        if (sourceEntity != null && CosmeticsScreen.isMannequin(sourceEntity)) {
            cosmetics = CosmeticsScreen.getMannequinCosmetics(sourceEntity);
            if (cosmetics == null) return;
        } else if (sourceEntity != null && RemotePetManager.isRemotePet(sourceEntity)) {
            cosmetics = RemotePetManager.getCosmeticsFor(sourceEntity);
            if (cosmetics == null) return;
        } else {
            cosmetics = Norvizo.getInstance().getStateManager().getEquippedCosmetics();
        }
        if (cosmetics.getAll().isEmpty()) return;

        // Skip while the local pet is invisible (except for mannequin preview and remote pets)
        if (sourceEntity == null || !(CosmeticsScreen.isMannequin(sourceEntity) || RemotePetManager.isRemotePet(sourceEntity))) {
            LivingEntity localPetEntity = Norvizo.getInstance().getSpawnHandler().getPetEntity();
            if (localPetEntity != null && localPetEntity.isInvisible()) {
                return;
            }
        }

        // Get entity for offset lookup: prefer source entity (local or remote)
        LivingEntity petEntity = sourceEntity != null ? sourceEntity :
            Norvizo.getInstance().getSpawnHandler().getPetEntity();

        // Find target bone and add per-bone rendering callback
        perBoneRender.accept(findBone(renderPassInfo, targetBone), (info, bone, collector) -> {
            PoseStack poseStack = info.poseStack();

            for (CosmeticType type : CosmeticType.values()) {
                CosmeticItem equipped = cosmetics.getEquipped(type);
                if (equipped == null) continue;

                // Get offset for this cosmetic type from local pet (or remote if available)
                CosmeticOffsets.SlotOffset offset = null;
                if (petEntity != null) {
                    // Try remote offsets from sync cache first (for multiplayer sync)
                    if (RemotePetManager.isRemotePet(petEntity)) {
                        offset = lookupRemoteOffset(petEntity, type);
                    }
                    // Fallback to local offsets
                    if (offset == null) {
                        offset = CosmeticOffsets.getSlotOffset(petEntity, type);
                    }
                }

                float x = 0, y = 0, z = 0;
                // Default scale when no offset is configured
                float scale = 0.5f;

                if (offset != null) {
                    x = offset.x();
                    y = offset.y();
                    z = offset.z();
                    // Width is used as the uniform scale
                    scale = offset.scaleW();
                }

                // Check if this is mannequin preview (scale up for visibility)
                boolean isMannequin = petEntity != null && CosmeticsScreen.isMannequin(petEntity);
                if (isMannequin) {
                    scale *= switch (type) {
                        case HAT -> 2.5f;
                        case GLASSES -> 3.5f;
                        case BACK_ITEM -> 2.5f;
                        case CAPE -> 2.5f;
                        case COLLAR -> 2.5f;
                        case BOOTS -> 3.0f;
                        case TRAIL -> 4.0f;
                        case WEAPON -> 3.5f;
                    };
                    // Lower the weapon on the mannequin
                    if (type == CosmeticType.WEAPON) {
                        y -= 1.7f;
                    }
                }

                poseStack.pushPose();
                poseStack.translate(x, y, z);
                // Scale by scale/16 so a scale of 1 keeps the model's original size
                float s = scale / 16.0f;
                poseStack.scale(s, s, s);

                renderCosmetic(poseStack, collector, equipped);

                poseStack.popPose();
            }
        });
    }

    /**
     * Look up remote pet cosmetic offset from sync cache.
     * Returns null if no remote offset exists (caller falls back to local offsets).
     */
    private static CosmeticOffsets.SlotOffset lookupRemoteOffset(LivingEntity remoteEntity, CosmeticType type) {
        var perEntity = RemotePetManager.getCosmeticOffsetsFor(remoteEntity);
        if (perEntity == null) return null;

        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(remoteEntity.getType()).toString();
        var petOffsets = perEntity.get(entityId);
        if (petOffsets == null) return null;

        float[] data = petOffsets.get(type.name());
        if (data == null || data.length < 4) return null;

        return new CosmeticOffsets.SlotOffset(
            data[0], data[1], data[2],
            data[3], data[3], data[3],
            data.length >= 6 ? data[4] : 0f,
            data.length >= 6 ? data[5] : 0f
        );
    }

    /**
     * Find a bone by name in the model hierarchy.
     */
    private GeoBone findBone(RenderPassInfo<R> renderPassInfo, String boneName) {
        BakedGeoModel model = renderPassInfo.model();
        if (model == null) return null;

        for (GeoBone bone : model.topLevelBones()) {
            GeoBone found = searchBone(bone, boneName);
            if (found != null) return found;
        }
        return null;
    }

    private GeoBone searchBone(GeoBone bone, String name) {
        if (bone.name().equals(name)) return bone;
        for (GeoBone child : bone.children()) {
            GeoBone found = searchBone(child, name);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Render a cosmetic - uses its cosmetic model if available, fallback to a colored box.
     */
    private void renderCosmetic(PoseStack poseStack, SubmitNodeCollector collector, CosmeticItem cosmetic) {
        if (cosmetic == null) return;

        // Check if we have a model for this cosmetic
        if (CosmeticModelRenderer.hasModel(cosmetic.id())) {
            CosmeticModelRenderer.CosmeticModel model = CosmeticModelRenderer.getModel(cosmetic.id());
            if (model == null) return;

            RenderType renderType = RenderCompat.entityCutout(model.texture());
            final String cosmeticId = cosmetic.id();

            collector.submitCustomGeometry(poseStack, renderType,
                (pose, vertexConsumer) -> {
                    CosmeticModelRenderer.renderWithAnimation(
                        pose, vertexConsumer, model, cosmeticId, 0xF000F0);
                }
            );
        } else {
            // Fallback: render as simple color box
            int color = cosmetic.color();
            float r = ((color >> 16) & 0xFF) / 255f;
            float g = ((color >> 8) & 0xFF) / 255f;
            float b = (color & 0xFF) / 255f;

            Identifier whiteTexture = Identifier.fromNamespaceAndPath("norvizo", "textures/misc/white.png");
            RenderType renderType = RenderCompat.entityCutout(whiteTexture);

            collector.submitCustomGeometry(poseStack, renderType,
                (pose, vertexConsumer) -> {
                    Matrix4f matrix = pose.pose();

                    float halfWidth = 3.0f;
                    float halfHeight = 4.0f;
                    float halfDepth = 3.0f;

                    // Back face (-Z)
                    addQuad(vertexConsumer, matrix, r, g, b,
                        -halfWidth, -halfHeight, -halfDepth, halfWidth, halfHeight, -halfDepth,
                        0, 0, -1);

                    // Front face (+Z)
                    addQuad(vertexConsumer, matrix, r, g, b,
                        -halfWidth, -halfHeight, halfDepth, halfWidth, halfHeight, halfDepth,
                        0, 0, 1);

                    // Top face (+Y)
                    addQuad(vertexConsumer, matrix, r, g, b,
                        -halfWidth, halfHeight, -halfDepth, halfWidth, halfHeight, halfDepth,
                        0, 1, 0);

                    // Bottom face (-Y)
                    addQuad(vertexConsumer, matrix, r, g, b,
                        -halfWidth, -halfHeight, -halfDepth, halfWidth, -halfHeight, halfDepth,
                        0, -1, 0);

                    // Left face (-X)
                    addQuad(vertexConsumer, matrix, r, g, b,
                        -halfWidth, -halfHeight, -halfDepth, -halfWidth, halfHeight, halfDepth,
                        -1, 0, 0);

                    // Right face (+X)
                    addQuad(vertexConsumer, matrix, r, g, b,
                        halfWidth, -halfHeight, -halfDepth, halfWidth, halfHeight, halfDepth,
                        1, 0, 0);
                }
            );
        }
    }

    private static void addQuad(VertexConsumer vc, Matrix4f matrix,
                                float r, float g, float b,
                                float x1, float y1, float z1,
                                float x2, float y2, float z2,
                                float normalX, float normalY, float normalZ) {
        vc.addVertex(matrix, x1, y1, z1).setColor(r, g, b, 1.0f).setUv(0, 0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(normalX, normalY, normalZ);
        vc.addVertex(matrix, x2, y1, x1 == x2 ? z2 : z1).setColor(r, g, b, 1.0f).setUv(1, 0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(normalX, normalY, normalZ);
        vc.addVertex(matrix, x2, y2, z2).setColor(r, g, b, 1.0f).setUv(1, 1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(normalX, normalY, normalZ);
        vc.addVertex(matrix, x1, y2, x1 == x2 ? z1 : z2).setColor(r, g, b, 1.0f).setUv(0, 1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(normalX, normalY, normalZ);
    }
}
