/*
 * Asks the Modrinth API once per run for NeoForge versions of the mod, filtered by the Minecraft
 * version taken from BuildInfo.VERSION, and compares the chosen release with the running mod
 * version. check() builds the request, sends it asynchronously and turns every outcome, including
 * HTTP errors, bad JSON and network failures, into an UpdateResult stored in a static cache.
 * getCachedResult() exposes that cache to callers such as the toast, and the helpers split the
 * composite version string and compare dotted numbers.
 */
package com.norvizo.update;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvizo.BuildInfo;
import com.norvizo.Norvizo;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

public class UpdateChecker {
    private static final String MODRINTH_SLUG = "norvizo";
    /**
     * Defaults to the public v2 endpoint but can be redirected with the norvizo.modrinthUrl system
     * property, read once at class load.
     */
    private static final String API_BASE = System.getProperty("norvizo.modrinthUrl", "https://api.modrinth.com/v2");
    private static final String USER_AGENT = "Norvizo/0.6.0-26.1.2-neoforge (mod-homepage.example)";
    private static final Gson GSON = new Gson();

    /**
     * Null until the single request finishes; every completion path, success or failure, fills it.
     */
    private static UpdateResult cachedResult = null;
    /**
     * Never reset, so at most one request is sent per run.
     */
    private static boolean checkStarted = false;

    public record UpdateResult(
        boolean updateAvailable,
        String latestVersion,
        String currentVersion,
        String downloadUrl,
        String changelogSnippet
    ) {}

    /**
     * Returns the cached result if present; callers arriving while the first request is still
     * pending get an already-completed future of null, not the pending one.
     */
    public static CompletableFuture<UpdateResult> check() {
        if (cachedResult != null) {
            return CompletableFuture.completedFuture(cachedResult);
        }
        if (checkStarted) {
            return CompletableFuture.completedFuture(null);
        }
        checkStarted = true;

        String mcVersion = extractMcVersion(BuildInfo.VERSION);
        // The %22 sequences are URL-encoded quotes, giving loaders=["neoforge"]; the game_versions
        // filter is added only when a Minecraft version could be extracted.
        String url = API_BASE + "/project/" + MODRINTH_SLUG + "/version"
            + "?loaders=[%22neoforge%22]"
            + (mcVersion != null ? "&game_versions=[%22" + mcVersion + "%22]" : "");

        HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create(url))
            .header("User-Agent", USER_AGENT)
            .GET()
            .timeout(Duration.ofSeconds(10))
            .build();

        return HttpClient.newHttpClient()
            .sendAsync(request, HttpResponse.BodyHandlers.ofString())
            .thenApply(response -> {
                if (response.statusCode() != 200) {
                    Norvizo.LOGGER.debug("Modrinth version check failed: HTTP {}", response.statusCode());
                    cachedResult = new UpdateResult(false, null, BuildInfo.VERSION, null, null);
                    return cachedResult;
                }

                try {
                    JsonArray versions = GSON.fromJson(response.body(), JsonArray.class);
                    if (versions == null || versions.isEmpty()) {
                        cachedResult = new UpdateResult(false, null, BuildInfo.VERSION, null, null);
                        return cachedResult;
                    }

                    JsonObject latest = null;
                    // Takes the first entry in array order whose version_type is release, treating
                    // a missing type as release.
                    for (JsonElement elem : versions) {
                        JsonObject v = elem.getAsJsonObject();
                        String type = v.has("version_type") ? v.get("version_type").getAsString() : "release";
                        if ("release".equals(type)) {
                            latest = v;
                            break;
                        }
                    }
                    // With no release entry, falls back to the first element whatever its type.
                    if (latest == null) {
                        latest = versions.get(0).getAsJsonObject();
                    }

                    // A missing version_number makes get return null and the call throw, which the
                    // catch below turns into a no-update result.
                    String latestVersion = latest.get("version_number").getAsString();
                    String currentModVersion = extractModVersion(BuildInfo.VERSION);
                    // Only the mod part is compared, e.g. latest 0.6.0 against current 0.5.12
                    // gives 1 at the second component, so isNewer is true.
                    boolean isNewer = compareVersions(latestVersion, currentModVersion) > 0;

                    String downloadUrl = null;
                    if (latest.has("files") && latest.getAsJsonArray("files").size() > 0) {
                        JsonObject file = latest.getAsJsonArray("files").get(0).getAsJsonObject();
                        downloadUrl = file.has("url") ? file.get("url").getAsString() : null;
                    }

                    String changelog = latest.has("changelog") ? latest.get("changelog").getAsString() : null;
                    // Keeps 197 characters plus three dots so the snippet is at most 200
                    // characters.
                    if (changelog != null && changelog.length() > 200) {
                        changelog = changelog.substring(0, 197) + "...";
                    }

                    // currentVersion stores the full composite string, while the comparison above
                    // used only its mod part.
                    cachedResult = new UpdateResult(isNewer, latestVersion, BuildInfo.VERSION, downloadUrl, changelog);

                    if (isNewer) {
                        Norvizo.LOGGER.info("Norvizo update available: {} -> {}", currentModVersion, latestVersion);
                    } else {
                        Norvizo.LOGGER.debug("Norvizo is up to date ({})", currentModVersion);
                    }
                    return cachedResult;

                } catch (Exception e) {
                    Norvizo.LOGGER.debug("Failed to parse Modrinth response: {}", e.getMessage());
                    cachedResult = new UpdateResult(false, null, BuildInfo.VERSION, null, null);
                    return cachedResult;
                }
            })
            .exceptionally(e -> {
                Norvizo.LOGGER.debug("Modrinth check failed: {}", e.getMessage());
                cachedResult = new UpdateResult(false, null, BuildInfo.VERSION, null, null);
                return cachedResult;
            });
    }

    /**
     * Non-blocking; null until the first check completes.
     */
    public static UpdateResult getCachedResult() {
        return cachedResult;
    }

    /** Extract MC version from our composite version string, e.g. "0.4.3-1.21.11" -> "1.21.11" */
    private static String extractMcVersion(String version) {
        int dash = version.indexOf('-');
        if (dash >= 0 && dash < version.length() - 1) {
            String rest = version.substring(dash + 1);
            int end = rest.indexOf('-');
            return end > 0 ? rest.substring(0, end) : rest;
        }
        return null;
    }

    /** Extract mod version from composite, e.g. "0.4.3-1.21.11" -> "0.4.3" */
    private static String extractModVersion(String version) {
        int dash = version.indexOf('-');
        return dash > 0 ? version.substring(0, dash) : version;
    }

    /** Simple semver comparison. Returns >0 if a > b, 0 if equal, <0 if a < b. */
    static int compareVersions(String a, String b) {
        // Both sides drop any suffix after the first dash before splitting.
        a = extractModVersion(a);
        b = extractModVersion(b);
        String[] partsA = a.split("\\.");
        String[] partsB = b.split("\\.");
        // Missing components count as zero, so 1.0 equals 1.0.0.
        int len = Math.max(partsA.length, partsB.length);
        for (int i = 0; i < len; i++) {
            int va = i < partsA.length ? parseIntSafe(partsA[i]) : 0;
            int vb = i < partsB.length ? parseIntSafe(partsB[i]) : 0;
            if (va != vb) return va - vb;
        }
        return 0;
    }

    private static int parseIntSafe(String s) {
        // Non-digit characters are removed, so "3rc" reads as 3; an empty or overflowing remainder
        // throws and yields 0.
        try { return Integer.parseInt(s.replaceAll("[^0-9]", "")); }
        catch (NumberFormatException e) { return 0; }
    }
}
