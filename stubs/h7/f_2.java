// Stand-in for an unserved filter pack (h7, not served; obfuscated name kept): cool.
package h7;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class f_2 extends GPUImageFilter {

    public f_2(Context context) {
        super(NO_FILTER_VERTEX_SHADER, ColourShader.of("c *= vec3(0.85, 1.0, 1.15);"));
    }
}
