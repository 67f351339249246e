/* Stand-in for the host class net.minecraft.network.chat.Component: only what the mod calls.
 * A component is its plain text; a translatable one is looked up in the en_us language file of the
 * key's namespace (assets/<first part of the key>/lang/en_us.json) and keeps its key when none has it. */
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent translatable(String key) {
        String lang = "/assets/" + key.split("\\.")[0] + "/lang/en_us.json";
        try (InputStream in = Component.class.getResourceAsStream(lang)) {
            if (in != null) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                if (json.has(key)) return new MutableComponent(json.get(key).getAsString());
            }
        } catch (Exception ignored) {
            // no language file: the key stays as the text
        }
        return new MutableComponent(key);
    }
}
