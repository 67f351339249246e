/* Part of the stand-in host: defines the game and mod classes itself, passing their bytes through Mixin. */
package standin.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public class TransformingClassLoader extends ClassLoader {
    static { registerAsParallelCapable(); }

    /** Library, JDK and host-machinery packages: loaded once, by the parent. */
    private static final String[] PARENT_FIRST = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.", "org.slf4j.",
        "com.google.", "net.neoforged.bus.", "net.jodah.", "org.junit.", "org.opentest4j.", "org.apache.",
        "org.joml.", "org.lwjgl.", "org.apiguardian.", "standin.mixin.", "standin.backend."
    };

    private final ClassLoader parent;
    private final IMixinTransformer transformer;

    TransformingClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("standin-mixin", parent);
        this.parent = parent;
        this.transformer = transformer;
    }

    static boolean parentFirst(String name) {
        for (String prefix : PARENT_FIRST) if (name.startsWith(prefix)) return true;
        return false;
    }

    static byte[] classBytes(ClassLoader from, String name) throws IOException {
        try (InputStream in = from.getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    /** Any other JDK class (e.g. org.w3c.*, org.xml.*) stays with the JDK. */
    private boolean isJdkClass(String name) {
        URL url = parent.getResource(name.replace('.', '/') + ".class");
        return url != null && "jrt".equals(url.getProtocol());
    }

    boolean isLoaded(String name) { return findLoadedClass(name) != null; }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // Unlike the default ClassLoader.loadClass, which asks the parent first for every name,
        // only these names go to the parent; all other classes are defined by this loader itself,
        // with no parent fallback.
        if (parentFirst(name) || isJdkClass(name)) return parent.loadClass(name);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) c = findClass(name);
            if (resolve) resolveClass(c);
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes;
        try {
            bytes = classBytes(parent, name);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        if (bytes == null) throw new ClassNotFoundException(name);
        bytes = transformer.transformClassBytes(name, name, bytes);
        return defineClass(name, bytes, 0, bytes.length);
    }
}
