// Stand-in for an unserved filter pack (h7, not served; obfuscated name kept): vintage.
package h7;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class i_2 extends GPUImageFilter {

    public i_2(Context context) {
        super(NO_FILTER_VERTEX_SHADER, ColourShader.of("c = mix(c, vec3(dot(c, vec3(0.299, 0.587, 0.114))), 0.5) * vec3(1.05, 0.95, 0.8) + 0.05;"));
    }
}
