// Stand-in for an unserved filter pack (h7, not served; obfuscated name kept): fade.
package h7;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class g_2 extends GPUImageFilter {

    public g_2(Context context) {
        super(NO_FILTER_VERTEX_SHADER, ColourShader.of("c = c * 0.75 + 0.2;"));
    }
}
