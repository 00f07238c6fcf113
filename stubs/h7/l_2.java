// Stand-in for an unserved filter pack (h7, not served; obfuscated name kept): brighten.
package h7;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class l_2 extends GPUImageFilter {

    public l_2(Context context) {
        super(NO_FILTER_VERTEX_SHADER, ColourShader.of("c *= 1.25;"));
    }
}
