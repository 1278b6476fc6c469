/*
 * Only two constants with no fields, so callers choose a direction by comparing against UP or
 * DOWN.
 */
package com.mivorio.dev86290.app221258;

/**
 * Direction in which AnimatedBanner slides a shown banner out of view.
 */
enum AdConfig {
    UP,
    DOWN
}
