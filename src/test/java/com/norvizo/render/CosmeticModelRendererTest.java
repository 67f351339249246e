package com.norvizo.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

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
        CosmeticModelRenderer.renderCubeWithPose(recorder(vertices), new Matrix4f(), model.cubes().get(0), 64, 32, 0xF000F0);
        assertEquals(24, vertices.size());
        // The brim spans 12 model pixels: its corners lie 6 from the centre.
        assertEquals(6f, vertices.stream().map(v -> Math.abs(v.x)).max(Float::compare).orElseThrow(), 1e-4);

        assertNull(CosmeticModelRenderer.loadModel("no_such_model"));
        assertFalse(CosmeticModelRenderer.hasModel("no_such_model"));
    }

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
