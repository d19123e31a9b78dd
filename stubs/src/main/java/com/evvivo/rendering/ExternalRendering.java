// Stand-in for the Evvivo SDK's external rendering interface (the SDK can't be had here): the
// app draws, and the SDK hands it the render extension.
package com.evvivo.rendering;

import com.evvivo.common.rendering.RenderExtension;

public interface ExternalRendering {
    void onRenderExtensionCreated(RenderExtension renderExtension);
}
