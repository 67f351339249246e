/* Part of the stand-in host: boots the real Mixin library once and hands out the transforming loader. */
package standin.mixin;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinLaunch {
    private static TransformingClassLoader loader;

    private MixinLaunch() {}

    /** Boots Mixin with the given configs (first call only) and returns the loader for game and mod classes. */
    public static synchronized ClassLoader classLoader(String... configs) {
        if (loader != null) return loader;
        if (System.getProperty("mixin.service") == null) {
            System.setProperty("mixin.service", StandinMixinService.class.getName());
        }
        MixinBootstrap.init();
        for (String config : configs) Mixins.addConfiguration(config);
        StandinMixinService service = (StandinMixinService) MixinService.getService();
        IMixinTransformer transformer = service.transformerFactory().createTransformer();
        loader = new TransformingClassLoader(MixinLaunch.class.getClassLoader(), transformer);
        service.loader = loader;
        service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        return loader;
    }
}
