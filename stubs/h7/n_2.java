// Stand-in for an unserved filter pack (h7, not served; obfuscated name kept): blue dusk.
package h7;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class n_2 extends GPUImageFilter {

    public n_2(Context context) {
        super(NO_FILTER_VERTEX_SHADER, ColourShader.of("c = mix(c, vec3(0.2, 0.3, 0.7), 0.25);"));
    }
}
