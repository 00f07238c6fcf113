// Stand-in for an unserved filter pack (h7, not served; obfuscated name kept): black and white.
package h7;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class b_2 extends GPUImageFilter {

    public b_2(Context context) {
        super(NO_FILTER_VERTEX_SHADER, ColourShader.of("c = vec3(dot(c, vec3(0.299, 0.587, 0.114)));"));
    }
}
