// Stand-in for an unserved filter pack (h7, not served): shared shader text of its colour filters.
package h7;

final class ColourShader {

    private ColourShader() {
    }

    // Wraps a GLSL statement that changes `c` (the pixel's rgb) into a GPUImage fragment shader.
    static String of(String body) {
        return "varying highp vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "void main() {\n"
                + "    lowp vec4 t = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    mediump vec3 c = t.rgb;\n"
                + "    " + body + "\n"
                + "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), t.a);\n"
                + "}";
    }
}
