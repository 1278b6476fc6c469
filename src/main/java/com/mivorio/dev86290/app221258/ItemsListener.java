/*
 * Callback that receives a content list together with a sections list.
 */
package com.mivorio.dev86290.app221258;

import java.util.List;

public interface ItemsListener {
    public void update(List content, List sections);
}
