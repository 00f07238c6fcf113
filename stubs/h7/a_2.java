// Stand-in for an unserved filter pack (h7, not served; obfuscated name kept): sepia.
package h7;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class a_2 extends GPUImageFilter {

    public a_2(Context context) {
        super(NO_FILTER_VERTEX_SHADER, ColourShader.of("c = vec3(dot(c, vec3(0.393, 0.769, 0.189)), dot(c, vec3(0.349, 0.686, 0.168)), dot(c, vec3(0.272, 0.534, 0.131)));"));
    }
}
