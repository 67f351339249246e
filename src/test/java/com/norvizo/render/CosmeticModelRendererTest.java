/*
 * Tests the cosmetic drawing code: loading a cube model from resources and emitting its quads, the
 * box that the GeckoLib layer draws for a cosmetic with no model, and per-entity slime variants.
 * Vertices are captured by a VertexConsumer that keeps only their transformed positions, so the
 * checks concern geometry, not colour, UV or light.
 */
package com.norvizo.render;

import com.geckolib.cache.model.BakedGeoModel;
import com.geckolib.cache.model.GeoBone;
import com.geckolib.renderer.base.RenderPassInfo;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.norvizo.Norvizo;
import com.norvizo.TestGame;
import com.norvizo.cosmetics.CosmeticItem;
import com.norvizo.cosmetics.CosmeticType;
import com.norvizo.cosmetics.EquippedCosmetics;
import com.norvizo.entity.ClientPetSlime;
import com.norvizo.registry.PetType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.entity.state.SlimeRenderState;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The cube models that the cosmetic layers draw: loading and the emitted quads. */
class CosmeticModelRendererTest {

    @Test
    void loadsTheTopHatAndEmitsSixQuadsACube() {
        // loadModel caches what it reads: hasModel then sees top_hat, and getModel hands back the
        // very same object.
        CosmeticModelRenderer.CosmeticModel model = CosmeticModelRenderer.loadModel("top_hat");
        assertNotNull(model);
        assertTrue(CosmeticModelRenderer.hasModel("top_hat"));
        assertSame(model, CosmeticModelRenderer.getModel("top_hat"));
        assertEquals(64, model.textureWidth());
        assertEquals(32, model.textureHeight());
        assertEquals("norvizo:textures/cosmetic/top_hat.png", model.texture().toString());
        CosmeticModelRenderer.CubeData band = model.cubes().get(2);
        assertEquals(8f, band.sizeX());
        assertEquals(0.25f, band.inflate());
        assertEquals(1f, band.pivotY());

        List<Vector3f> vertices = new ArrayList<>();
        // An identity matrix leaves the recorded positions in model coordinates; 64 and 32 are the
        // model's texture size.
        CosmeticModelRenderer.renderCubeWithPose(recorder(vertices), new Matrix4f(), model.cubes().get(0), 64, 32, 0xF000F0);
        // Six faces of four vertices each make 24.
        assertEquals(24, vertices.size());
        // The brim spans 12 model pixels: its corners lie 6 from the centre.
        assertEquals(6f, vertices.stream().map(v -> Math.abs(v.x)).max(Float::compare).orElseThrow(), 1e-4);

        // A missing model gives null and is not recorded as present.
        assertNull(CosmeticModelRenderer.loadModel("no_such_model"));
        assertFalse(CosmeticModelRenderer.hasModel("no_such_model"));
    }

    /** A cosmetic with no model is drawn as a box whose six faces each have an area. */
    @Test
    void theFallbackBoxHasSixSolidFaces() throws Exception {
        TestGame.host();
        EquippedCosmetics equipped = Norvizo.getInstance().getStateManager().getEquippedCosmetics();
        // The equipped set is shared game state, so it is copied first and restored in finally
        // whether or not drawing throws.
        var before = equipped.snapshot();
        equipped.clear();
        equipped.equip(new CosmeticItem("plain_box", "Box", "", CosmeticType.HAT,
                CosmeticItem.CosmeticTier.fromString("free"), 0xFFCCCCCC, 0));
        List<Vector3f> vertices = new ArrayList<>();
        try {
            var info = new RenderPassInfo<>(new LivingEntityRenderState(),
                    new BakedGeoModel(List.of(new GeoBone("head", List.of()))), new PoseStack());
            // Draws each submitted geometry at once into the recorder, using the pose's current
            // matrix.
            SubmitNodeCollector collector = (poseStack, type, geometry) -> geometry.render(poseStack.last(), recorder(vertices));
            // With a null renderer and the head bone, the layer hands its per-bone task to the
            // consumer, which runs it straight away.
            new GeoCosmeticLayer<ClientPetSlime, LivingEntityRenderState>(null, "head")
                    .addPerBoneRender(info, (bone, task) -> task.submitRenderTask(info, bone, collector));
        } finally {
            equipped.restoreFrom(before);
        }
        assertEquals(24, vertices.size());
        // Each quad's diagonals run from vertex 0 to 2 and from 1 to 3. A zero cross product would
        // mean they are parallel or empty, so the face has no area.
        for (int i = 0; i < 24; i += 4) {
            Vector3f a = new Vector3f(vertices.get(i + 2)).sub(vertices.get(i));
            Vector3f b = new Vector3f(vertices.get(i + 3)).sub(vertices.get(i + 1));
            assertTrue(a.cross(b).length() > 0, "face " + i / 4 + " has no area");
        }
    }

    /** Two slimes in one frame are each drawn with their own variant. */
    @Test
    void eachSlimeIsDrawnWithItsOwnVariant() throws Exception {
        TestGame.host();
        // Joins a world only when none is loaded, so the test does not depend on the order in
        // which tests run.
        if (Minecraft.getInstance().level == null) TestGame.run("join");
        var level = Minecraft.getInstance().level;
        SlimePetRenderer renderer = new SlimePetRenderer(new EntityRendererProvider.Context());
        // Both states come from one renderer, so each variant must travel in its own state, not in
        // the renderer.
        SlimeRenderState fire = renderer.createRenderState(new ClientPetSlime(PetType.SLIME, "fire_slime", level), 0f);
        SlimeRenderState ice = renderer.createRenderState(new ClientPetSlime(PetType.SLIME, "ice_slime", level), 0f);
        SlimePetModel model = new SlimePetModel();
        assertEquals("norvizo:textures/entity/fire_slime.png", model.getTextureResource(fire).toString());
        assertEquals("norvizo:ice_slime", model.getModelResource(ice).toString());
    }

    /**
     * Keeps each vertex position after transforming it by the given matrix; colour, UV, overlay,
     * light and normal are ignored.
     */
    private static VertexConsumer recorder(List<Vector3f> vertices) {
        return new VertexConsumer() {
            public VertexConsumer addVertex(Matrix4f m, float x, float y, float z) { vertices.add(m.transformPosition(new Vector3f(x, y, z))); return this; }
            public VertexConsumer setColor(float r, float g, float b, float a) { return this; }
            public VertexConsumer setUv(float u, float v) { return this; }
            public VertexConsumer setOverlay(int overlay) { return this; }
            public VertexConsumer setLight(int light) { return this; }
            public VertexConsumer setNormal(float x, float y, float z) { return this; }
        };
    }
}
