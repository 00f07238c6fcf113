// Stand-in for an unserved filter pack (h7, not served; obfuscated name kept): rose tint.
package h7;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class j_2 extends GPUImageFilter {

    public j_2(Context context) {
        super(NO_FILTER_VERTEX_SHADER, ColourShader.of("c = mix(c, vec3(1.0, 0.4, 0.6), 0.2);"));
    }
}
