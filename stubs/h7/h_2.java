// Stand-in for an unserved filter pack (h7, not served; obfuscated name kept): high contrast.
package h7;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class h_2 extends GPUImageFilter {

    public h_2(Context context) {
        super(NO_FILTER_VERTEX_SHADER, ColourShader.of("c = (c - 0.5) * 1.4 + 0.5;"));
    }
}
