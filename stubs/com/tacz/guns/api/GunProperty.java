// Stand-in for TaCZ's GunProperty: a typed key of the attachment property cache.
package com.tacz.guns.api;

public record GunProperty<T>(String name) {
}
