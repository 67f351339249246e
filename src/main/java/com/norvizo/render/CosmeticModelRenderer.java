package com.norvizo.render;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.norvizo.Norvizo;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Cube models for cosmetics, read from the mod's resources.
 *
 * <p>A model lives at {@code assets/norvizo/models/cosmetic/<id>.json}:
 * <pre>
 * {
 *   "texture": "norvizo:textures/cosmetic/top_hat.png",
 *   "texture_width": 64,
 *   "texture_height": 32,
 *   "bones": [
 *     { "name": "brim", "pivot": [0, 0, 0], "rotation": [0, 0, 0],
 *       "cubes": [ { "origin": [-6, 0, -6], "size": [12, 1, 12], "uv": [0, 0], "inflate": 0 } ] }
 *   ]
 * }
 * </pre>
 * Units are model pixels (1/16 block), Y up, laid out like Blockbench geometry: X is mirrored
 * when rendered, so a cube's X range is {@code -(originX + sizeX) .. -originX}. Bones are flat
 * (no parents); each cube carries its bone's name, pivot and rotation (degrees, applied Z, Y, X).
 * Textures use the box UV layout from the cube's {@code uv} corner.
 */
public final class CosmeticModelRenderer {

    private static final String MODEL_DIR = "/assets/norvizo/models/cosmetic/";

    private static final Map<String, CosmeticModel> MODELS = new ConcurrentHashMap<>();

    private CosmeticModelRenderer() {}

    /** A loaded cosmetic model: its texture, all its cubes and the texture size in pixels. */
    public record CosmeticModel(Identifier texture, List<CubeData> cubes, int textureWidth, int textureHeight) {}

    /**
     * One cube, in model pixels. The pivot and rotation are those of the bone the cube belongs to;
     * {@code u}/{@code v} is the corner of its box UV layout on the texture.
     */
    public record CubeData(float originX, float originY, float originZ,
                           float sizeX, float sizeY, float sizeZ,
                           float inflate,
                           float pivotX, float pivotY, float pivotZ,
                           float boneRotX, float boneRotY, float boneRotZ,
                           float u, float v, String bone) {}

    // ===== Loading =====

    /**
     * Reads the cube model with this id from the mod's resources and caches it.
     * Returns the model, or null when there is none or it cannot be read.
     */
    public static CosmeticModel loadModel(String id) {
        if (id == null || id.isEmpty()) return null;
        String path = MODEL_DIR + id + ".json";
        try (InputStream stream = CosmeticModelRenderer.class.getResourceAsStream(path)) {
            if (stream == null) {
                Norvizo.LOGGER.warn("No cosmetic model found at {}", path);
                return null;
            }
            try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                CosmeticModel model = parseModel(id, json);
                MODELS.put(id, model);
                Norvizo.LOGGER.info("Loaded cosmetic model '{}' ({} cubes)", id, model.cubes().size());
                return model;
            }
        } catch (Exception e) {
            Norvizo.LOGGER.warn("Failed to load cosmetic model '{}': {}", id, e.getMessage());
            return null;
        }
    }

    /** True when a cube model for this cosmetic has been loaded. */
    public static boolean hasModel(String id) {
        return id != null && MODELS.containsKey(id);
    }

    /** The loaded model for this cosmetic, or null. */
    public static CosmeticModel getModel(String id) {
        return id == null ? null : MODELS.get(id);
    }

    private static CosmeticModel parseModel(String id, JsonObject json) {
        Identifier texture = json.has("texture")
                ? Identifier.parse(json.get("texture").getAsString())
                : Identifier.fromNamespaceAndPath("norvizo", "textures/cosmetic/" + id + ".png");
        int texW = json.has("texture_width") ? json.get("texture_width").getAsInt() : 64;
        int texH = json.has("texture_height") ? json.get("texture_height").getAsInt() : 32;

        List<CubeData> cubes = new ArrayList<>();
        JsonArray bones = json.has("bones") ? json.getAsJsonArray("bones") : new JsonArray();
        for (JsonElement boneElement : bones) {
            JsonObject bone = boneElement.getAsJsonObject();
            String boneName = bone.has("name") ? bone.get("name").getAsString() : "";
            float[] pivot = readVec3(bone, "pivot");
            float[] rotation = readVec3(bone, "rotation");
            if (!bone.has("cubes")) continue;

            for (JsonElement cubeElement : bone.getAsJsonArray("cubes")) {
                JsonObject cube = cubeElement.getAsJsonObject();
                float[] origin = readVec3(cube, "origin");
                float[] size = readVec3(cube, "size");
                float inflate = cube.has("inflate") ? cube.get("inflate").getAsFloat() : 0f;
                float u = 0f, v = 0f;
                if (cube.has("uv")) {
                    JsonArray uv = cube.getAsJsonArray("uv");
                    u = uv.get(0).getAsFloat();
                    v = uv.get(1).getAsFloat();
                }
                cubes.add(new CubeData(origin[0], origin[1], origin[2],
                        size[0], size[1], size[2],
                        inflate,
                        pivot[0], pivot[1], pivot[2],
                        rotation[0], rotation[1], rotation[2],
                        u, v, boneName));
            }
        }
        return new CosmeticModel(texture, Collections.unmodifiableList(cubes), texW, texH);
    }

    /** Reads a [x, y, z] array, or zeros when the key is missing. */
    private static float[] readVec3(JsonObject obj, String key) {
        float[] out = new float[3];
        if (obj.has(key) && obj.get(key).isJsonArray()) {
            JsonArray arr = obj.getAsJsonArray(key);
            for (int i = 0; i < 3 && i < arr.size(); i++) {
                out[i] = arr.get(i).getAsFloat();
            }
        }
        return out;
    }

    // ===== Rendering =====

    /**
     * Renders every cube of the model under the given pose, applying each cube's bone pivot and
     * rotation plus the spins {@link CosmeticAnimator} defines for this cosmetic's bones.
     */
    public static void renderWithAnimation(PoseStack.Pose pose, VertexConsumer vc, CosmeticModel model,
                                           String cosmeticId, int light) {
        if (model == null) return;
        CosmeticAnimator.BoneSpin[] spins = CosmeticAnimator.getSpinsFor(cosmeticId);
        float texW = model.textureWidth(), texH = model.textureHeight();

        for (CubeData cube : model.cubes()) {
            Matrix4f mat = new Matrix4f(pose.pose());

            boolean hasRotation = cube.boneRotX() != 0 || cube.boneRotY() != 0 || cube.boneRotZ() != 0;
            CosmeticAnimator.BoneSpin spin = findSpin(spins, cube.bone());
            if (hasRotation || spin != null) {
                // X is mirrored on render, so the pivot's X and the Y/Z rotations flip sign
                float px = -cube.pivotX(), py = cube.pivotY(), pz = cube.pivotZ();
                mat.translate(px, py, pz);
                if (hasRotation) {
                    mat.rotateZ((float) Math.toRadians(-cube.boneRotZ()));
                    mat.rotateY((float) Math.toRadians(-cube.boneRotY()));
                    mat.rotateX((float) Math.toRadians(cube.boneRotX()));
                }
                if (spin != null) {
                    float angle = (float) Math.toRadians(CosmeticAnimator.currentAngle(spin));
                    switch (spin.axis()) {
                        case X -> mat.rotateX(angle);
                        case Y -> mat.rotateY(-angle);
                        case Z -> mat.rotateZ(-angle);
                    }
                }
                mat.translate(-px, -py, -pz);
            }

            renderCubeWithPose(vc, mat, cube, texW, texH, light);
        }
    }

    private static CosmeticAnimator.BoneSpin findSpin(CosmeticAnimator.BoneSpin[] spins, String bone) {
        if (spins == null || bone == null) return null;
        for (CosmeticAnimator.BoneSpin spin : spins) {
            if (bone.equals(spin.boneName())) return spin;
        }
        return null;
    }

    /**
     * Emits the six textured quads of one cube (box UV layout), in the matrix's space.
     * The bone transform is not applied here; callers apply it to the matrix first.
     */
    public static void renderCubeWithPose(VertexConsumer vc, Matrix4f mat, CubeData cube,
                                          float texW, float texH, int light) {
        float inf = cube.inflate();
        // Mirrored X, as in the outline the render layer draws around the same cube
        float x0 = -(cube.originX() + cube.sizeX() + inf), x1 = -(cube.originX() - inf);
        float y0 = cube.originY() - inf, y1 = cube.originY() + cube.sizeY() + inf;
        float z0 = cube.originZ() - inf, z1 = cube.originZ() + cube.sizeZ() + inf;

        // Box UV strips, sized by the cube's own (uninflated) size
        float w = cube.sizeX(), h = cube.sizeY(), d = cube.sizeZ();
        float u = cube.u(), v = cube.v();

        // Front (-Z): the viewer's right is -X
        face(vc, mat, x1, y1, z0, x1, y0, z0, x0, y0, z0, x0, y1, z0,
                u + d, v + d, u + d + w, v + d + h, 0, 0, -1, texW, texH, light);
        // Back (+Z)
        face(vc, mat, x0, y1, z1, x0, y0, z1, x1, y0, z1, x1, y1, z1,
                u + 2 * d + w, v + d, u + 2 * d + 2 * w, v + d + h, 0, 0, 1, texW, texH, light);
        // +X side, left of the front on the texture
        face(vc, mat, x1, y1, z1, x1, y0, z1, x1, y0, z0, x1, y1, z0,
                u, v + d, u + d, v + d + h, 1, 0, 0, texW, texH, light);
        // -X side, right of the front on the texture
        face(vc, mat, x0, y1, z0, x0, y0, z0, x0, y0, z1, x0, y1, z1,
                u + d + w, v + d, u + 2 * d + w, v + d + h, -1, 0, 0, texW, texH, light);
        // Top (+Y), above the front on the texture
        face(vc, mat, x1, y1, z1, x1, y1, z0, x0, y1, z0, x0, y1, z1,
                u + d, v, u + d + w, v + d, 0, 1, 0, texW, texH, light);
        // Bottom (-Y)
        face(vc, mat, x0, y0, z1, x0, y0, z0, x1, y0, z0, x1, y0, z1,
                u + d + w, v, u + d + 2 * w, v + d, 0, -1, 0, texW, texH, light);
    }

    /**
     * One quad, corners given top-left, bottom-left, bottom-right, top-right as seen from outside
     * (counter-clockwise), with the UV rectangle (u0, v0)-(u1, v1) in texture pixels.
     */
    private static void face(VertexConsumer vc, Matrix4f mat,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz,
                             float u0, float v0, float u1, float v1,
                             float nx, float ny, float nz,
                             float texW, float texH, int light) {
        Vector3f n = mat.transformDirection(new Vector3f(nx, ny, nz));
        if (n.lengthSquared() > 0) n.normalize();
        float su0 = u0 / texW, su1 = u1 / texW, sv0 = v0 / texH, sv1 = v1 / texH;

        vertex(vc, mat, ax, ay, az, su0, sv0, n, light);
        vertex(vc, mat, bx, by, bz, su0, sv1, n, light);
        vertex(vc, mat, cx, cy, cz, su1, sv1, n, light);
        vertex(vc, mat, dx, dy, dz, su1, sv0, n, light);
    }

    private static void vertex(VertexConsumer vc, Matrix4f mat, float x, float y, float z,
                               float u, float v, Vector3f n, int light) {
        vc.addVertex(mat, x, y, z).setColor(1f, 1f, 1f, 1f).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(n.x(), n.y(), n.z());
    }
}
