// Stand-in for GeckoLib's GeoRenderLayer: an extra render pass over a GeoRenderer (draws nothing here).
package software.bernie.geckolib.renderer.layer;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;

/**
 * Unlike GeckoLib's class, this declares no render hooks to override.
 */
public abstract class GeoRenderLayer<T extends GeoAnimatable> {
    protected final GeoRenderer<T> renderer;

    protected GeoRenderLayer(GeoRenderer<T> renderer) { this.renderer = renderer; }
}
