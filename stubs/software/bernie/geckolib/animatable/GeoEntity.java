// Stand-in for GeckoLib's GeoEntity: marker for animated entities.
package software.bernie.geckolib.animatable;

public interface GeoEntity extends GeoAnimatable {
}
