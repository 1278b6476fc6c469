package com.mivorio.dev86290.app221258;

/**
 * What holds an AnimatedBanner (its host field).
 */
interface BannerHost {
}
