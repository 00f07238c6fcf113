// Stand-in for an unserved filter pack (h7, not served; obfuscated name kept): green tint.
package h7;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class k_2 extends GPUImageFilter {

    public k_2(Context context) {
        super(NO_FILTER_VERTEX_SHADER, ColourShader.of("c = mix(c, vec3(0.3, 0.8, 0.4), 0.2);"));
    }
}
