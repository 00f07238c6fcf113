// Stand-in for an unserved filter pack (h7, not served; obfuscated name kept): warm.
package h7;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class e_2 extends GPUImageFilter {

    public e_2(Context context) {
        super(NO_FILTER_VERTEX_SHADER, ColourShader.of("c *= vec3(1.1, 1.0, 0.85);"));
    }
}
