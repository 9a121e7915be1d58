/*
 * Supplies OpenGL ES shader source text for filtering frames read from an external image texture:
 * one vertex shader used with every filter, a fragment shader picked by an integer filter id from
 * 1 to 40, and a map from those ids to display names. The vertex stage passes a transformed
 * texture coordinate to the fragment stage in vTextureCoord. The fragment sources read the frame
 * from samplerExternalOES uniforms, all but one of them from a single uniform named sTexture. The
 * shader methods only return strings and touch no shared state; nothing here compiles them. The
 * only state is the static filterNames map, which stays empty until initFilterNames() fills it.
 */
package com.caldeto.jssilentcamera.filter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * GLSL sources for the camera preview filters and the display name of each filter id.
 * Unknown filter ids fall back to the plain pass-through fragment shader.
 */
public class FilterShaders {
    /**
     * The synchronizedMap wrapper makes each put and get atomic, but iterating over the map still
     * needs a synchronized block on the map itself. Its keys are the same ids that
     * fragmentShader() switches on. A get before initFilterNames() has run, or for an id outside 1
     * to 40, returns null.
     */
    public static Map<Integer, String> filterNames = Collections.synchronizedMap(new HashMap<Integer, String>());

    /**
     * Callers must look up attribute and uniform locations by exactly these names: aPosition and
     * aTextureCoord for each vertex, uMVPMatrix for the clip-space transform and uSTMatrix for the
     * texture transform. Every fragment source below declares a varying vec2 named vTextureCoord,
     * matching the one written here, and that match is what lets each of them link against this
     * stage. Renaming the varying means editing all forty fragment sources.
     */
    public static String vertexShader() {
        // aTextureCoord is a vec4 so the 4x4 uSTMatrix can apply a translation as well as a scale
        // or flip. If the buffer supplies only two components per vertex, GL fills z with 0 and w
        // with 1, which keeps that translation in effect. Only the xy of the product is passed on.
        return
                "uniform mat4 uMVPMatrix;\n" +
                        "uniform mat4 uSTMatrix;\n" +
                        "attribute vec4 aPosition;\n" +
                        "attribute vec4 aTextureCoord;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "void main() {\n" +
                        "  gl_Position = uMVPMatrix * aPosition;\n" +
                        "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
                        "}";
    }

    /**
     * Every branch returns a constant expression built from string literals, so Java folds each
     * into a single interned String and a call does no concatenation at run time. Each source
     * starts with the GL_OES_EGL_image_external directive, which has to come before a
     * samplerExternalOES uniform can be declared; a context without that extension compiles none
     * of them. The id is used only to pick a branch.
     */
    public static String fragmentShader(final int aFilterType) {
        // Ids 1, 11, 21 and 31 return the same pass-through text, so choosing any of them gives an
        // unfiltered preview.
        switch (aFilterType) {
            // A default label may sit ahead of case 1 in Java. Because it has no statements of its
            // own, control falls through into case 1's return. Moving it below another case would
            // change which source every unlisted id receives.
            default:
            // Copies the sampled texel unchanged, alpha included, whereas most filters below force
            // alpha to 1.0.
            case 1: // NORMAL
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "void main() {\n" +
                                "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                                "}";
            // Each channel goes through 1 - exp(-1.5 * c), which rises quickly from 0 and flattens
            // toward 1, and then through pow with exponent 1 / 1.1. Black stays 0. A 0.5 channel
            // maps to about 0.528 and then 0.559, and white only reaches about 0.795, so
            // highlights are pulled down while shadows are lifted. For inputs up to 1 the curve
            // stays below 1.0, so the result needs no clamping. Alpha is replaced by 1.0.
            case 2: // SOFT
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "float gamma = 1.1;\n" +
                                "void main()\n" +
                                " {\n" +
                                "  vec3 textureColor = texture2D(sTexture, vTextureCoord).rgb;\n" +
                                "  vec3 mapped = vec3(1.0) - exp(-textureColor * 1.5);\n" +
                                "  mapped = pow(mapped, vec3(1.0 / gamma));\n" +
                                "  gl_FragColor = vec4(mapped, 1.0);\n" +
                                "}";
            // Uses the same curve as case 2 but steeper, 1 - exp(-2 * c), with gamma 1.2, so pow
            // uses an exponent of about 0.833. A 0.5 channel becomes 0.632 and then about 0.682.
            // White becomes about 0.865 and then 0.886.
            case 3: // BRIGHT
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "float gamma = 1.2;\n" +
                                "void main()\n" +
                                " {\n" +
                                "  vec3 textureColor = texture2D(sTexture, vTextureCoord).rgb;\n" +
                                "  vec3 mapped = vec3(1.0) - exp(-textureColor * 2.0);\n" +
                                "  mapped = pow(mapped, vec3(1.0 / gamma));\n" +
                                "  gl_FragColor = vec4(mapped, 1.0);\n" +
                                "}";
            // Scales green and blue by 0.8 before applying the case 3 curve, here with gamma 1.5,
            // so pow uses an exponent of about 0.667. For a 0.5 gray, red becomes 1 - exp(-1.0),
            // about 0.632, and then 0.737. Green and blue start at 0.4, become 0.551 and then
            // 0.672, leaving a red lead of about 0.065. The curve narrows that gap at the bright
            // end: for white input red ends near 0.908 and the others near 0.860.
            case 4: // REDDISH
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "float gamma = 1.5;\n" +
                                "void main()\n" +
                                " {\n" +
                                "  vec3 textureColor = texture2D(sTexture, vTextureCoord).rgb;\n" +
                                "  textureColor.g = textureColor.g * 0.8;\n" +
                                "  textureColor.b = textureColor.b * 0.8;\n" +
                                "  vec3 mapped = vec3(1.0) - exp(-textureColor * 2.0);\n" +
                                "  mapped = pow(mapped, vec3(1.0 / gamma));\n" +
                                "  gl_FragColor = vec4(mapped, 1.0);\n" +
                                "}";
            // Same steps as case 4, but red and green are the scaled channels, so blue leads: a
            // 0.5 gray comes out near (0.672, 0.672, 0.737).
            case 5: // COOL
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "float gamma = 1.5;\n" +
                                "void main()\n" +
                                " {\n" +
                                "  vec3 textureColor = texture2D(sTexture, vTextureCoord).rgb;\n" +
                                "  textureColor.r = textureColor.r * 0.8;\n" +
                                "  textureColor.g = textureColor.g * 0.8;\n" +
                                "  vec3 mapped = vec3(1.0) - exp(-textureColor * 2.0);\n" +
                                "  mapped = pow(mapped, vec3(1.0 / gamma));\n" +
                                "  gl_FragColor = vec4(mapped, 1.0);\n" +
                                "}";
            // Red and blue are the scaled channels here, so green leads: a 0.5 gray gives roughly
            // (0.672, 0.737, 0.672).
            case 6: // GRASS
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "float gamma = 1.5;\n" +
                                "void main()\n" +
                                " {\n" +
                                "  vec3 textureColor = texture2D(sTexture, vTextureCoord).rgb;\n" +
                                "  textureColor.r = textureColor.r * 0.8;\n" +
                                "  textureColor.b = textureColor.b * 0.8;\n" +
                                "  vec3 mapped = vec3(1.0) - exp(-textureColor * 2.0);\n" +
                                "  mapped = pow(mapped, vec3(1.0 / gamma));\n" +
                                "  gl_FragColor = vec4(mapped, 1.0);\n" +
                                "}";
            // Boosts red by 1.3 and trims green and blue by 0.9 before the exponential curve, with
            // gamma 1.3 and so a pow exponent of about 0.769. Red can pass 1.0 after the boost,
            // but 1 - exp(-x) stays below 1 for any finite x, so the output still lies under 1.0.
            // For a 0.5 gray, red at 0.65 maps to 0.7275 and then about 0.783, while green and
            // blue at 0.45 map to 0.593 and then about 0.669.
            case 7: // WARM
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "float gamma = 1.3;\n" +
                                "void main()\n" +
                                " {\n" +
                                "  vec3 textureColor = texture2D(sTexture, vTextureCoord).rgb;\n" +
                                "  textureColor.r = textureColor.r * 1.3;\n" +
                                "  textureColor.g = textureColor.g * 0.9;\n" +
                                "  textureColor.b = textureColor.b * 0.9;\n" +
                                "  vec3 mapped = vec3(1.0) - exp(-textureColor * 2.0);\n" +
                                "  mapped = pow(mapped, vec3(1.0 / gamma));\n" +
                                "  gl_FragColor = vec4(mapped, 1.0);\n" +
                                "}";
            // Mirror image of case 7, with blue boosted by 1.3 and red and green trimmed by 0.9,
            // so a 0.5 gray becomes roughly (0.669, 0.669, 0.783).
            case 8: // COLD
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "float gamma = 1.3;\n" +
                                "void main()\n" +
                                " {\n" +
                                "  vec3 textureColor = texture2D(sTexture, vTextureCoord).rgb;\n" +
                                "  textureColor.r = textureColor.r * 0.9;\n" +
                                "  textureColor.g = textureColor.g * 0.9;\n" +
                                "  textureColor.b = textureColor.b * 1.3;\n" +
                                "  vec3 mapped = vec3(1.0) - exp(-textureColor * 2.0);\n" +
                                "  mapped = pow(mapped, vec3(1.0 / gamma));\n" +
                                "  gl_FragColor = vec4(mapped, 1.0);\n" +
                                "}";
            // The overlay from RandomGradientWarm depends only on position, not on the frame. Red
            // runs along vTextureCoord.y, and green and blue run along x, each going from the pink
            // value at coordinate 0 to the purple value at coordinate 1. At (0, 0) the layer is
            // (0.8, 1.0, 1.0); at (1, 1) it is about (0.592, 0.4, 0.8). Which corner of the
            // preview lands at (0, 0) depends on uSTMatrix, so the tint's orientation follows that
            // matrix.
            case 9: // FRESH
                // ScreenBlend scales the layer by alpha 0.4 and screens it over the frame, which
                // can only raise a channel in 0 to 1: a layer channel of 1.0 over a frame value of
                // 0.5 gives 1 - 0.6 * 0.5 = 0.7. contrast then multiplies the distance from 0.5 by
                // tan((0.2 + 1) * PI / 4), about 1.376, so 0.7 becomes 0.775. Its min caps the top
                // at 1.0 but nothing caps the bottom: a frame value of 0 under a layer channel of
                // 0 comes out near -0.19.
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "vec4 RandomGradientWarm()\n" +
                                "{\n" +
                                "\tvec4 color;\n" +
                                "\tvec3 purple = vec3(151./255., 102./255., 204./255.);\n" +
                                "\tvec3 pink = vec3(204./255., 255./255., 255./255.);\n" +
                                "\tcolor.r = vTextureCoord.y * (purple.r - pink.r) + pink.r;\n" +
                                "\tcolor.g = vTextureCoord.x * (purple.g - pink.g) + pink.g;\n" +
                                "\tcolor.b = vTextureCoord.x * (purple.b - pink.b) + pink.b;\n" +
                                "\tcolor.a = 1.;\n" +
                                "\treturn color;\n" +
                                "}\n" +
                                "vec3 ScreenBlend(vec3 maskPixelComponent, float alpha, vec3 imagePixelComponent) {\n" +
                                "\treturn 1.0 - (1.0 - (maskPixelComponent * alpha)) * (1.0 - imagePixelComponent);\n" +
                                "}\n" +
                                "vec3 contrast(vec3 color, float contrast) {\n" +
                                "\tconst float PI = 3.14159265;\n" +
                                "\treturn min(vec3(1.0), ((color - 0.5) * (tan((contrast + 1.0) * PI / 4.0) ) + 0.5));\n" +
                                "}\n" +

                                "void main() {\n" +
                                "\tvec3 color = texture2D(sTexture, vTextureCoord).rgb;\n" +
                                "\tvec4 layer_color = RandomGradientWarm();\n" +
                                "\tcolor = ScreenBlend(layer_color.rgb, .4, color);\n" +
                                "\tcolor = contrast(color, 0.2);\n" +
                                "\tgl_FragColor = vec4(color, 1.0);\n" +
                                "}";
            // Same pipeline as case 9, with a different layer and a stronger blend. Here red and
            // green follow vTextureCoord.y and blue follows x, running from pink (1, 1, 1) at
            // coordinate 0 to purple, about (0.525, 0.545, 0.525), at coordinate 1. With alpha
            // 0.6, a layer of 1.0 over a frame value of 0.5 gives 1 - 0.4 * 0.5 = 0.8, and the
            // same contrast step lifts that to about 0.913.
            case 10: // SHINE
                // Each case is a separate program source, so cases 9 and 10 can both define
                // RandomGradientWarm, ScreenBlend and contrast, with different bodies. Editing a
                // helper in one case leaves the other case untouched.
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "varying vec2 vTextureCoord;\n" +

                                "vec4 RandomGradientWarm()\n" +
                                "{\n" +
                                "\tvec4 color;\n" +
                                "\tvec3 purple = vec3(134./255., 139./255., 134./255.);\n" +
                                "\tvec3 pink = vec3(255./255., 255./255., 255./255.);\n" +
                                "\tcolor.r = vTextureCoord.y * (purple.r - pink.r) + pink.r;\n" +
                                "\tcolor.g = vTextureCoord.y * (purple.g - pink.g) + pink.g;\n" +
                                "\tcolor.b = vTextureCoord.x * (purple.b - pink.b) + pink.b;\n" +
                                "\tcolor.a = 1.;\n" +
                                "\treturn color;\n" +
                                "}\n" +
                                "vec3 ScreenBlend(vec3 maskPixelComponent, float alpha, vec3 imagePixelComponent) {\n" +
                                "\treturn 1.0 - (1.0 - (maskPixelComponent * alpha)) * (1.0 - imagePixelComponent);\n" +
                                "}\n" +
                                "vec3 contrast(vec3 color, float contrast) {\n" +
                                "\tconst float PI = 3.14159265;\n" +
                                "\treturn min(vec3(1.0), ((color - 0.5) * (tan((contrast + 1.0) * PI / 4.0) ) + 0.5));\n" +
                                "}\n" +
                                "void main() {\n" +
                                "\tvec3 color = texture2D(sTexture, vTextureCoord).rgb;\n" +
                                "\tvec4 layer_color = RandomGradientWarm();\n" +
                                "\tcolor = ScreenBlend(layer_color.rgb, .6, color);\n" +
                                "\tcolor = contrast(color, 0.2);\n" +
                                "\tgl_FragColor = vec4(color, 1.0);\n" +
                                "}";
            // Same pass-through source as case 1, written out again as a separate copy; editing
            // one copy does not change the others.
            case 11:
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "void main() {\n" +
                                "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                                "}";
            // The weights 0.2125, 0.7154 and 0.0721 sum to exactly 1.0, so white stays 1.0 and any
            // gray input stays the same gray. Pure red (1, 0, 0) becomes 0.2125 and pure green
            // becomes 0.7154. Unlike most cases here, the texture's own alpha is kept. Cases 17,
            // 27, 29, 33, 35, 36, 37 and 40 use the same W vector to fold channels into one
            // luminance value.
            case 12: // GRAY
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
                                "void main()\n" +
                                "{\n" +
                                "\tvec4 textureColor = texture2D(sTexture, vTextureCoord);\n" +
                                "\tfloat luminance = dot(textureColor.rgb, W);\n" +
                                "\tgl_FragColor = vec4(vec3(luminance), textureColor.a);\n" +
                                "}";
            // Each line reads textureColor after the lines above it have written to it, so green
            // is computed from the new red, and blue from the new red and green. Reordering or
            // merging the three lines changes the output. For white input, red becomes 0.393 +
            // 0.796 + 0.189 = 1.378 and green becomes 0.349 * 1.378 + 0.686 + 0.168, about 1.335,
            // both above 1.0. Black stays black because each row is a weighted sum with no offset.
            case 13: // SEPIA
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "void main()\n" +
                                "{\n" +
                                "  vec3 textureColor = texture2D(sTexture, vTextureCoord).rgb;\n" +
                                "  textureColor.r = dot(textureColor, vec3(.393, .796, .189));\n" +
                                "  textureColor.g = dot(textureColor, vec3(.349, .686, .168));\n" +
                                "  textureColor.b = dot(textureColor, vec3(.272, .534, .131));\n" +
                                "  gl_FragColor = vec4(textureColor, 1.0);\n" +
                                "}";
            // mix(x, y, a) is x * (1 - a) + y * a, and a weight above 1 extrapolates past y. With
            // vec3(0) as x, this line reduces to irgb * 1.5. A channel of 0.4 becomes 0.6, and
            // anything above about 0.667 exceeds 1.0.
            case 14: // EAGER
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "void main() {\n" +
                                "  vec3 irgb = texture2D(sTexture, vTextureCoord).rgb;\n" +
                                "  vec3 black = vec3(0.0, 0.0, 0.0);\n" +
                                "  gl_FragColor = vec4(mix(black, irgb, 1.5), 1.0);\n" +
                                "}";
            // Here mix extrapolates away from 0.5, so the result is 1.3 * c - 0.15 and 0.5 is the
            // fixed point. A channel of 0.2 drops to 0.11, 0.8 rises to 0.89 and 0.9 reaches 1.02.
            // Channels below about 0.115 go negative, and channels above about 0.885 go past 1.0.
            case 15: // DEEP
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "void main() {\n" +
                                "  vec3 irgb = texture2D(sTexture, vTextureCoord).rgb;\n" +
                                "  vec3 black = vec3(0.5, 0.5, 0.5);\n" +
                                "  gl_FragColor = vec4(mix(black, irgb, 1.3), 1.0);\n" +
                                "}";
            // Doubles each channel and subtracts 0.7, then clamps inside the shader. Any channel
            // at or below 0.35 becomes 0, 0.5 becomes 0.3, 0.6 becomes 0.5, and anything at or
            // above 0.85 reaches 1.0. Alpha is taken from the texture.
            case 16: // Dark
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "void main()\n" +
                                "{\n" +
                                "\tmediump vec4 textureColor = texture2D(sTexture, vTextureCoord);\n" +
                                "\tgl_FragColor = vec4(clamp(textureColor.rgb + textureColor.rgb - vec3(0.7), vec3(0.0), vec3(1.0)), textureColor.a);\n" +
                                "}";
            // mix(target, irgb, 2.0) equals 2 * irgb - luminance, which pushes each channel away
            // from the pixel's own gray by as much as it already differs from it. Gray pixels pass
            // through unchanged. For (0.6, 0.4, 0.4) the luminance is about 0.4425, giving about
            // (0.758, 0.358, 0.358). Strongly colored pixels overshoot 0 or 1.
            case 17: // STRONG
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
                                "void main()\n" +
                                "{\n" +
                                "\tvec3 irgb = texture2D(sTexture, vTextureCoord).rgb;\n" +
                                "   float luminance = dot(irgb, W);\n" +
                                "   vec3 target = vec3(luminance, luminance, luminance);\n" +
                                "   gl_FragColor = vec4(mix(target, irgb, 2.0), 1.0);\n" +
                                "}";
            // mix(c, c * v, v) works out to c * (1 - v + v * v), a multiplier of 1.0 at v = 0,
            // 0.8125 at v = 0.25 and 0.75 at v = 0.5. The smoothstep result is scaled by intensity
            // 0.5, so when smoothstep returns a value in 0 to 1 a pixel is darkened by at most
            // 25%: a 0.8 channel becomes 0.6 where v is 0.5. distance is measured in texture
            // coordinates from (0.5, 0.5).
            case 18: // SHADOW
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "const float outerRadius = 0.65, innerRadius = 0.4, intensity = 0.5;\n" +
                                "void main()\n" +
                                " {\n" +
                                "  vec3 textureColor = texture2D(sTexture, vTextureCoord).rgb;\n" +
                                "  float vignette = smoothstep(outerRadius, innerRadius, distance(vTextureCoord, vec2(0.5))) * intensity;\n" +
                                "  textureColor.rgb = mix(textureColor.rgb, textureColor.rgb * vignette, vignette);\n" +
                                "  gl_FragColor = vec4(textureColor , 1.0);\n" +
                                "}";
            // A 3x3 blur with weights 1, 2, 1 along each axis: corners weigh 1, edge neighbours 2
            // and the centre 4. The weights total 16, so dividing by 16 leaves flat regions
            // unchanged. The step is 1/32 of the texture coordinate range, so the eight neighbours
            // sit about 3% of the frame away rather than one texel, and an edge shows up as
            // several shifted copies. Near the borders, samples fall outside 0 to 1, and what they
            // return depends on the texture's wrap mode.
            case 19: // SHAKE
                // Neighbour names encode offsets in steps, with m1 meaning -1 and p1 meaning +1,
                // first along s and then along t. So im1p1 reads (s - 1/32, t + 1/32), and i0m1
                // reads (s, t - 1/32). stpm carries a negative t component, which is why
                // subtracting it moves toward +t.
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "void main()\n" +
                                "{\n" +
                                "   float ResS = 32.0;\n" +
                                "   float ResT = 32.0;\n" +
                                "   vec3 irgb = texture2D(sTexture, vTextureCoord).rgb;\n" +
                                "   vec2 stp0 = vec2(1./ResS, 0.);\n" +
                                "   vec2 st0p = vec2(0. , 1./ResT);\n" +
                                "   vec2 stpp = vec2(1./ResS, 1./ResT);\n" +
                                "   vec2 stpm = vec2(1./ResS, -1./ResT);\n" +
                                "   vec3 i00   = texture2D(sTexture, vTextureCoord).rgb;\n" +
                                "   vec3 im1m1 = texture2D(sTexture, vTextureCoord-stpp).rgb;\n" +
                                "   vec3 ip1p1 = texture2D(sTexture, vTextureCoord+stpp).rgb;\n" +
                                "   vec3 im1p1 = texture2D(sTexture, vTextureCoord-stpm).rgb;\n" +
                                "   vec3 ip1m1 = texture2D(sTexture, vTextureCoord+stpm).rgb;\n" +
                                "   vec3 im10  = texture2D(sTexture, vTextureCoord-stp0).rgb;\n" +
                                "   vec3 ip10  = texture2D(sTexture, vTextureCoord+stp0).rgb;\n" +
                                "   vec3 i0m1  = texture2D(sTexture, vTextureCoord-st0p).rgb;\n" +
                                "   vec3 i0p1  = texture2D(sTexture, vTextureCoord+st0p).rgb;\n" +
                                "   vec3 target = vec3(0.,0.,0.);\n" +
                                "   target += 1.*(im1m1+ip1m1+ip1p1+im1p1);\n" +
                                "   target += 2.*(im10+ip10+i0m1+i0p1);\n" +
                                "   target += 4.*(i00);\n" +
                                "   target /= 16.;\n" +
                                "   gl_FragColor = vec4(target, 1.);\n" +
                                "}";
            // Computes the same 1-2-1 blur as case 19 but with a step of 1/512, then extrapolates
            // away from it: mix(target, irgb, 4.0) equals 4 * irgb - 3 * target, an unsharp mask.
            // A flat area is unchanged. A pixel at 0.6 whose blurred value is 0.5 becomes 2.4 -
            // 1.5 = 0.9, and a neighbour at 0.4 with the same blur falls to 0.1. The step is fixed
            // in texture coordinates, so on a frame wider than 512 texels each neighbour is more
            // than one texel away.
            case 20: // SHARP
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "void main()\n" +
                                "{\n" +
                                "   float ResS = 512.0;\n" +
                                "   float ResT = 512.0;\n" +
                                "   vec3 irgb = texture2D(sTexture, vTextureCoord).rgb;\n" +
                                "   vec2 stp0 = vec2(1./ResS, 0.);\n" +
                                "   vec2 st0p = vec2(0. , 1./ResT);\n" +
                                "   vec2 stpp = vec2(1./ResS, 1./ResT);\n" +
                                "   vec2 stpm = vec2(1./ResS, -1./ResT);\n" +
                                "   vec3 i00   = texture2D(sTexture, vTextureCoord).rgb;\n" +
                                "   vec3 im1m1 = texture2D(sTexture, vTextureCoord-stpp).rgb;\n" +
                                "   vec3 ip1p1 = texture2D(sTexture, vTextureCoord+stpp).rgb;\n" +
                                "   vec3 im1p1 = texture2D(sTexture, vTextureCoord-stpm).rgb;\n" +
                                "   vec3 ip1m1 = texture2D(sTexture, vTextureCoord+stpm).rgb;\n" +
                                "   vec3 im10  = texture2D(sTexture, vTextureCoord-stp0).rgb;\n" +
                                "   vec3 ip10  = texture2D(sTexture, vTextureCoord+stp0).rgb;\n" +
                                "   vec3 i0m1  = texture2D(sTexture, vTextureCoord-st0p).rgb;\n" +
                                "   vec3 i0p1  = texture2D(sTexture, vTextureCoord+st0p).rgb;\n" +
                                "   vec3 target = vec3(0.,0.,0.);\n" +
                                "   target += 1.*(im1m1+ip1m1+ip1p1+im1p1);\n" +
                                "   target += 2.*(im10+ip10+i0m1+i0p1);\n" +
                                "   target += 4.*(i00);\n" +
                                "   target /= 16.;\n" +
                                "   gl_FragColor = vec4(mix(target, irgb, 4.0), 1.0);\n" +
                                "   gl_FragColor = vec4(mix(target, irgb, 4.0), 1.0);\n" +
                                "}";
            // Third copy of the pass-through source, shown as "Normal" for id 21 by
            // initFilterNames().
            case 21:
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "void main() {\n" +
                                "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                                "}";

            // Converts the pixel to hue, saturation and value, sets saturation to 0 unless the hue
            // is below 15 or above 335 degrees, and converts back, so only reds keep their color.
            // A desaturated pixel comes back as its value, which is its largest channel, copied to
            // all three channels, rather than as its luminance. Pure green (0, 1, 0) has hue 120,
            // is desaturated and comes out white (1, 1, 1), and orange (1, 0.5, 0), at hue 30,
            // also comes out white.
            case 22: // Find R
                // Hue is returned in degrees, from 0 to 360. When red is the largest channel, (g -
                // b) / delta lies in -1 to 1, giving -60 to 60 degrees, and the last step adds 360
                // to the negative half. Green-largest gives 60 to 180, and blue-largest gives 180
                // to 300. The equality tests are exact because maxval is itself one of r, g and b,
                // and ties go to the earlier branch: (1, 1, 0) takes the red branch and gets hue
                // (1 - 0) / 1 * 60 = 60. Black gets saturation 0, and grays get hue 0.
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "vec3 convertRGB2HSV(vec3 rgbcolor) {\n" +
                                "    float h, s, v;\n" +
                                "    float r = rgbcolor.r;\n" +
                                "    float g = rgbcolor.g;\n" +
                                "    float b = rgbcolor.b;\n" +
                                "    float maxval = max(r, max(g, b));\n" +
                                "    float minval = min(r, min(g, b));\n" +
                                "    v = maxval;\n" +
                                "    if (maxval == 0.) {\n" +
                                "        s = 0.0;\n" +
                                "    } else {\n" +
                                "        s = (maxval - minval)/maxval;\n" +
                                "    }\n" +
                                "    if (s == 0.) {\n" +
                                "        h = 0.;\n" +
                                "    } else {\n" +
                                "       float delta = maxval - minval;\n" +
                                "       if (r == maxval) {\n" +
                                "            h = (g-b)/delta;\n" +
                                "       } else if (g == maxval) {\n" +
                                "            h = 2.0 + (b-r)/delta;\n" +
                                "       } else if (b == maxval) {\n" +
                                "            h = 4.0 + (r-g)/delta;\n" +
                                "       }\n" +
                                "       h *= 60.;\n" +
                                "       if (h < 0.0) {\n" +
                                "            h += 360.;\n" +
                                "       }\n" +
                                "    }\n" +
                                "    return vec3(h, s, v);\n" +
                                "}\n" +
                                "vec3 convertHSV2RGB(vec3 hsvcolor)\n" +
                                "{\n" +
                                "    float h = hsvcolor.x;\n" +
                                "    float s = hsvcolor.y;\n" +
                                "    float v = hsvcolor.z;\n" +
                                "    if (s == 0.0)\n" +
                                "    {\n" +
                                "        return vec3(v, v, v);\n" +
                                "    }\n" +
                                "    else {\n" +
                                "        if (h > 360.0) h = 360.0;\n" +
                                "        if (h < 0.0) h = 0.0;\n" +
                                "        h /= 60.0;\n" +
                                "        int k = int(h);\n" +
                                "        float f = h - float(k);\n" +
                                "        float p = v*(1.0-s);\n" +
                                "        float q = v*(1.0-(s*f));\n" +
                                "        float t = v*(1.0-(s*(1.0-f)));\n" +
                                "        vec3 target;\n" +
                                "        if(k==0) target = vec3(v,t,p);\n" +
                                "        if(k==1) target = vec3(q,v,p);\n" +
                                "        if(k==2) target = vec3(p,v,t);\n" +
                                "        if(k==3) target = vec3(p,q,v);\n" +
                                "        if(k==4) target = vec3(t,p,v);\n" +
                                "        if(k==5) target = vec3(v,p,q);\n" +
                                "        return target;\n" +
                                "    }\n" +
                                "}\n" +
                                "void main()\n" +
                                "{\n" +
                                "\tvec3 irgb = texture2D(sTexture, vTextureCoord).rgb;\n" +
                                "\tvec3 ihsv = convertRGB2HSV(irgb);\n" +
                                "   if (ihsv.x > 360.0) { ihsv.x -= 360.0;}\n" +
                                "   if (ihsv.x < 0.0) { ihsv.x += 360.0;}\n" +
                                "   if ((ihsv.x >= 15.0 && ihsv.x <= 335.0)) { ihsv.y = 0.0;}\n" +
                                "   irgb = convertHSV2RGB(ihsv);\n" +
                                "\tgl_FragColor = vec4(irgb, 1.0);\n" +
                                "}";
            // Keeps color only for hues from 75 through 165 degrees; everything below 75 or above
            // 165 is desaturated. Yellow (1, 1, 0) sits at hue 60 and turns white. Pure green at
            // 120 keeps its color, and so does (0, 1, 0.5), whose hue is 2 + 0.5 = 2.5, or 150
            // degrees.
            case 23: // Find G
                // Rebuilds RGB by splitting the hue circle into six 60-degree sectors, with k as
                // the sector index and f as the position inside it. p = v * (1 - s) is the lowest
                // channel level, q falls across the sector and t rises. For hue 150 with v = 1 and
                // s = 1, h becomes 2.5, so k = 2 and f = 0.5. That gives p = 0 and t = 0.5, and
                // target = (p, v, t) = (0, 1, 0.5), the color in the example above. Zero
                // saturation returns early, which is how desaturated pixels become gray.
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "vec3 convertRGB2HSV(vec3 rgbcolor) {\n" +
                                "    float h, s, v;\n" +
                                "    float r = rgbcolor.r;\n" +
                                "    float g = rgbcolor.g;\n" +
                                "    float b = rgbcolor.b;\n" +
                                "    float maxval = max(r, max(g, b));\n" +
                                "    float minval = min(r, min(g, b));\n" +
                                "    v = maxval;\n" +
                                "    if (maxval == 0.) {\n" +
                                "        s = 0.0;\n" +
                                "    } else {\n" +
                                "        s = (maxval - minval)/maxval;\n" +
                                "    }\n" +
                                "    if (s == 0.) {\n" +
                                "        h = 0.;\n" +
                                "    } else {\n" +
                                "       float delta = maxval - minval;\n" +
                                "       if (r == maxval) {\n" +
                                "            h = (g-b)/delta;\n" +
                                "       } else if (g == maxval) {\n" +
                                "            h = 2.0 + (b-r)/delta;\n" +
                                "       } else if (b == maxval) {\n" +
                                "            h = 4.0 + (r-g)/delta;\n" +
                                "       }\n" +
                                "       h *= 60.;\n" +
                                "       if (h < 0.0) {\n" +
                                "            h += 360.;\n" +
                                "       }\n" +
                                "    }\n" +
                                "    return vec3(h, s, v);\n" +
                                "}\n" +
                                "vec3 convertHSV2RGB(vec3 hsvcolor)\n" +
                                "{\n" +
                                "    float h = hsvcolor.x;\n" +
                                "    float s = hsvcolor.y;\n" +
                                "    float v = hsvcolor.z;\n" +
                                "    if (s == 0.0)\n" +
                                "    {\n" +
                                "        return vec3(v, v, v);\n" +
                                "    }\n" +
                                "    else {\n" +
                                "        if (h > 360.0) h = 360.0;\n" +
                                "        if (h < 0.0) h = 0.0;\n" +
                                "        h /= 60.0;\n" +
                                "        int k = int(h);\n" +
                                "        float f = h - float(k);\n" +
                                "        float p = v*(1.0-s);\n" +
                                "        float q = v*(1.0-(s*f));\n" +
                                "        float t = v*(1.0-(s*(1.0-f)));\n" +
                                "        vec3 target;\n" +
                                "        if(k==0) target = vec3(v,t,p);\n" +
                                "        if(k==1) target = vec3(q,v,p);\n" +
                                "        if(k==2) target = vec3(p,v,t);\n" +
                                "        if(k==3) target = vec3(p,q,v);\n" +
                                "        if(k==4) target = vec3(t,p,v);\n" +
                                "        if(k==5) target = vec3(v,p,q);\n" +
                                "        return target;\n" +
                                "    }\n" +
                                "}\n" +
                                "void main()\n" +
                                "{\n" +
                                "\tvec3 irgb = texture2D(sTexture, vTextureCoord).rgb;\n" +
                                "\tvec3 ihsv = convertRGB2HSV(irgb);\n" +
                                "   if (ihsv.x > 360.0) { ihsv.x -= 360.0;}\n" +
                                "   if (ihsv.x < 0.0) { ihsv.x += 360.0;}\n" +
                                "   if ((ihsv.x >= 0.0 && ihsv.x < 75.0) || (ihsv.x > 165.0 && ihsv.x <= 360.0)) { ihsv.y = 0.0;}\n" +
                                "   irgb = convertHSV2RGB(ihsv);\n" +
                                "\tgl_FragColor = vec4(irgb, 1.0);\n" +
                                "}";
            // Only hues from 50 through 65 degrees keep their color, a narrower band than in cases
            // 22 and 23. Yellow (1, 1, 0), at 60 degrees, is kept. (1, 0.75, 0), at 0.75 * 60 = 45
            // degrees, is desaturated to its value and comes out white.
            case 24: // Find Y
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "vec3 convertRGB2HSV(vec3 rgbcolor) {\n" +
                                "    float h, s, v;\n" +
                                "    float r = rgbcolor.r;\n" +
                                "    float g = rgbcolor.g;\n" +
                                "    float b = rgbcolor.b;\n" +
                                "    float maxval = max(r, max(g, b));\n" +
                                "    float minval = min(r, min(g, b));\n" +
                                "    v = maxval;\n" +
                                "    if (maxval == 0.) {\n" +
                                "        s = 0.0;\n" +
                                "    } else {\n" +
                                "        s = (maxval - minval)/maxval;\n" +
                                "    }\n" +
                                "    if (s == 0.) {\n" +
                                "        h = 0.;\n" +
                                "    } else {\n" +
                                "       float delta = maxval - minval;\n" +
                                "       if (r == maxval) {\n" +
                                "            h = (g-b)/delta;\n" +
                                "       } else if (g == maxval) {\n" +
                                "            h = 2.0 + (b-r)/delta;\n" +
                                "       } else if (b == maxval) {\n" +
                                "            h = 4.0 + (r-g)/delta;\n" +
                                "       }\n" +
                                "       h *= 60.;\n" +
                                "       if (h < 0.0) {\n" +
                                "            h += 360.;\n" +
                                "       }\n" +
                                "    }\n" +
                                "    return vec3(h, s, v);\n" +
                                "}\n" +
                                "vec3 convertHSV2RGB(vec3 hsvcolor)\n" +
                                "{\n" +
                                "    float h = hsvcolor.x;\n" +
                                "    float s = hsvcolor.y;\n" +
                                "    float v = hsvcolor.z;\n" +
                                "    if (s == 0.0)\n" +
                                "    {\n" +
                                "        return vec3(v, v, v);\n" +
                                "    }\n" +
                                "    else {\n" +
                                "        if (h > 360.0) h = 360.0;\n" +
                                "        if (h < 0.0) h = 0.0;\n" +
                                "        h /= 60.0;\n" +
                                "        int k = int(h);\n" +
                                "        float f = h - float(k);\n" +
                                "        float p = v*(1.0-s);\n" +
                                "        float q = v*(1.0-(s*f));\n" +
                                "        float t = v*(1.0-(s*(1.0-f)));\n" +
                                "        vec3 target;\n" +
                                "        if(k==0) target = vec3(v,t,p);\n" +
                                "        if(k==1) target = vec3(q,v,p);\n" +
                                "        if(k==2) target = vec3(p,v,t);\n" +
                                "        if(k==3) target = vec3(p,q,v);\n" +
                                "        if(k==4) target = vec3(t,p,v);\n" +
                                "        if(k==5) target = vec3(v,p,q);\n" +
                                "        return target;\n" +
                                "    }\n" +
                                "}\n" +
                                "void main()\n" +
                                "{\n" +
                                "\tvec3 irgb = texture2D(sTexture, vTextureCoord).rgb;\n" +
                                "\tvec3 ihsv = convertRGB2HSV(irgb);\n" +
                                "   if (ihsv.x > 360.0) { ihsv.x -= 360.0;}\n" +
                                "   if (ihsv.x < 0.0) { ihsv.x += 360.0;}\n" +
                                "   if ((ihsv.x >= 0.0 && ihsv.x < 50.0) || (ihsv.x > 65.0 && ihsv.x <= 360.0)) { ihsv.y = 0.0;}\n" +
                                "   irgb = convertHSV2RGB(ihsv);\n" +
                                "\tgl_FragColor = vec4(irgb, 1.0);\n" +
                                "}";
            // The .bgra swizzle swaps red and blue and leaves green and alpha in place, so (0.9,
            // 0.5, 0.1) is output as (0.1, 0.5, 0.9). Alpha comes from the texture.
            case 25: // BGR
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "void main() {\n" +
                                "  gl_FragColor = texture2D(sTexture, vTextureCoord).bgra;\n" +
                                "}";
            // Swaps red and green and leaves blue and alpha in place, so (0.9, 0.5, 0.1) becomes
            // (0.5, 0.9, 0.1).
            case 26: // GRB
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "void main() {\n" +
                                "  gl_FragColor = texture2D(sTexture, vTextureCoord).grba;\n" +
                                "}";

            // A Sobel edge detector on luminance with a step of 1/512. h compares the row at t -
            // step against the row at t + step with weights 1, 2, 1, and v compares the column at
            // s + step against the one at s - step in the same way. mag is the length of (h, v),
            // and mix(irgb, target, 1.0) returns target exactly, so the output is a gray edge map.
            // A flat area is black. A luminance step of 0.1 between the two columns gives v = 0.4
            // and a gray of 0.4, and a full black-to-white step gives 4.0.
            case 27: // Edge
                // Each neighbour is reduced to a single luminance value before the kernels are
                // applied, so two colors with equal luminance produce no edge between them. Pure
                // red, with luminance 0.2125, next to a 0.2125 gray gives mag = 0.
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "void main()\n" +
                                "{\n" +
                                "   float ResS = 512.0;\n" +
                                "   float ResT = 512.0;\n" +
                                "   vec3 irgb = texture2D(sTexture, vTextureCoord).rgb;\n" +
                                "   vec2 stp0 = vec2(1./ResS, 0.);\n" +
                                "   vec2 st0p = vec2(0. , 1./ResT);\n" +
                                "   vec2 stpp = vec2(1./ResS, 1./ResT);\n" +
                                "   vec2 stpm = vec2(1./ResS, -1./ResT);\n" +
                                "   const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
                                "   float i00   = dot(texture2D(sTexture, vTextureCoord).rgb, W);\n" +
                                "   float im1m1 = dot(texture2D(sTexture, vTextureCoord-stpp).rgb, W);\n" +
                                "   float ip1p1 = dot(texture2D(sTexture, vTextureCoord+stpp).rgb, W);\n" +
                                "   float im1p1 = dot(texture2D(sTexture, vTextureCoord-stpm).rgb, W);\n" +
                                "   float ip1m1 = dot(texture2D(sTexture, vTextureCoord+stpm).rgb, W);\n" +
                                "   float im10  = dot(texture2D(sTexture, vTextureCoord-stp0).rgb, W);\n" +
                                "   float ip10  = dot(texture2D(sTexture, vTextureCoord+stp0).rgb, W);\n" +
                                "   float i0m1  = dot(texture2D(sTexture, vTextureCoord-st0p).rgb, W);\n" +
                                "   float i0p1  = dot(texture2D(sTexture, vTextureCoord+st0p).rgb, W);\n" +
                                "   float h= -1.*im1p1-2.*i0p1-1.*ip1p1+1.*im1m1+2.*i0m1+1.*ip1m1;\n" +
                                "   float v= -1.*im1m1-2.*im10-1.*im1p1+1.*ip1m1+2.*ip10+1.*ip1p1;\n" +
                                "   float mag = length(vec2(h, v));\n" +
                                "   vec3 target = vec3(mag, mag, mag);\n" +
                                "   gl_FragColor = vec4(mix(irgb, target, 1.0), 1.0);\n" +
                                "}";
            // Compares each pixel with its diagonal neighbour one step of 1/512 higher in both s
            // and t. Of the three channel differences, it keeps the one with the largest
            // magnitude, sign included; red wins ties because the tests use a strict >. Adding 0.5
            // and clamping maps no difference to mid-gray. With c00 = (0.6, 0.5, 0.5) and cp1p1 =
            // (0.4, 0.6, 0.5) the diffs are (0.2, -0.1, 0), so 0.2 is kept and the gray is 0.7.
            // Diffs of (0.1, -0.3, 0) keep -0.3 and give 0.2.
            case 28: // Emboss
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "void main()\n" +
                                "{\n" +
                                "   float ResS = 512.0;\n" +
                                "   float ResT = 512.0;\n" +
                                "   vec3 irgb = texture2D(sTexture, vTextureCoord).rgb;\n" +
                                "   vec2 stp0 = vec2(1./ResS, 0. );\n" +
                                "   vec2 stpp = vec2(1./ResS, 1./ResT);\n" +
                                "   vec3 c00 = texture2D(sTexture, vTextureCoord).rgb;\n" +
                                "   vec3 cp1p1 = texture2D(sTexture, vTextureCoord+stpp).rgb;\n" +
                                "   vec3 diffs = c00 - cp1p1;\n" +
                                "   float max = diffs.r;\n" +
                                "   if ( abs(diffs.g) > abs(max) ) max = diffs.g;\n" +
                                "   if ( abs(diffs.b) > abs(max) ) max = diffs.b;\n" +
                                "   float gray = clamp(max + .5, 0., 1. );\n" +
                                "   vec3 color = vec3(gray, gray, gray);\n" +
                                "   gl_FragColor = vec4(color, 1.0);\n" +
                                "}";
            // Computes the same Sobel magnitude as case 27 and inverts it. Flat areas become
            // white, and a luminance step of 0.1 across the columns gives 1 - 0.4 = 0.6. Any
            // gradient with magnitude 1 or more goes to 0 or below, so strong edges come out as
            // dark lines on white, all in gray.
            case 29: // Sketch
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "void main()\n" +
                                "{\n" +
                                "   float ResS = 512.0;\n" +
                                "   float ResT = 512.0;\n" +
                                "   vec3 irgb = texture2D(sTexture, vTextureCoord).rgb;\n" +
                                "   vec2 stp0 = vec2(1./ResS, 0.);\n" +
                                "   vec2 st0p = vec2(0. , 1./ResT);\n" +
                                "   vec2 stpp = vec2(1./ResS, 1./ResT);\n" +
                                "   vec2 stpm = vec2(1./ResS, -1./ResT);\n" +
                                "   const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
                                "   float i00   = dot(texture2D(sTexture, vTextureCoord).rgb, W);\n" +
                                "   float im1m1 = dot(texture2D(sTexture, vTextureCoord-stpp).rgb, W);\n" +
                                "   float ip1p1 = dot(texture2D(sTexture, vTextureCoord+stpp).rgb, W);\n" +
                                "   float im1p1 = dot(texture2D(sTexture, vTextureCoord-stpm).rgb, W);\n" +
                                "   float ip1m1 = dot(texture2D(sTexture, vTextureCoord+stpm).rgb, W);\n" +
                                "   float im10  = dot(texture2D(sTexture, vTextureCoord-stp0).rgb, W);\n" +
                                "   float ip10  = dot(texture2D(sTexture, vTextureCoord+stp0).rgb, W);\n" +
                                "   float i0m1  = dot(texture2D(sTexture, vTextureCoord-st0p).rgb, W);\n" +
                                "   float i0p1  = dot(texture2D(sTexture, vTextureCoord+st0p).rgb, W);\n" +
                                "   float h= -1.*im1p1-2.*i0p1-1.*ip1p1+1.*im1m1+2.*i0m1+1.*ip1m1;\n" +
                                "   float v= -1.*im1m1-2.*im10-1.*im1p1+1.*ip1m1+2.*ip10+1.*ip1p1;\n" +
                                "   float mag = 1.0 - length(vec2(h, v));\n" +
                                "   vec3 target = vec3(mag, mag, mag);\n" +
                                "   gl_FragColor = vec4(mix(irgb, target, 1.0), 1.0);\n" +
                                "}";
            // neg is 1 - irgb, and mix(irgb, neg, 1.0) returns neg exactly, so each channel is
            // inverted: 0.2 becomes 0.8, and (1, 0.5, 0) becomes (0, 0.5, 1). Alpha is forced to
            // 1.0.
            case 30: //  REVERSE
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "void main() {\n" +
                                "  vec3 irgb = texture2D(sTexture, vTextureCoord).rgb;\n" +
                                "  vec3 neg = vec3(1.0, 1.0, 1.0) - irgb;\n" +
                                "  gl_FragColor = vec4(mix(irgb, neg, 1.0), 1.0);\n" +
                                "}";
            // Fourth copy of the pass-through source, also named "Normal" in initFilterNames().
            case 31:
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "void main() {\n" +
                                "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                                "}";

            // Uses the same three-line update as case 13, in the same order, but with much larger
            // blue weights (0.989, 0.968, 0.931), which pulls every non-black pixel brighter and
            // toward blue. A 0.2 gray becomes red 0.2 * 2.178 = 0.436, green 0.349 * 0.436 + 0.2 *
            // 1.654, about 0.483, and blue about 0.563. A 0.5 gray already exceeds 1.0 in all
            // three channels, at about 1.09, 1.21 and 1.41, so it shows as white.
            case 32: // WHITE
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "void main()\n" +
                                "{\n" +
                                "  vec3 textureColor = texture2D(sTexture, vTextureCoord).rgb;\n" +
                                "  textureColor.r = dot(textureColor, vec3(.393, .796, .989));\n" +
                                "  textureColor.g = dot(textureColor, vec3(.349, .686, .968));\n" +
                                "  textureColor.b = dot(textureColor, vec3(.272, .534, .931));\n" +
                                "  gl_FragColor = vec4(textureColor, 1.0);\n" +
                                "}";
            // Outputs the color of the brightest of 14 nearby samples, spaced 1/720 apart, which
            // spreads light areas into neighbouring dark ones. minLumi starts at -1.0, below the
            // luminance of any color in 0 to 1, so the first sample is always taken and color
            // always gets a value. Later samples replace it only when strictly brighter, so among
            // equally bright samples the earliest one wins.
            case 33: // OBSCURE
                // floor(color * 10.0) * 0.1 cuts each channel down to a multiple of 0.1, giving
                // eleven levels from 0.0 to 1.0. A channel of 0.57 becomes 0.5 and 0.99 becomes
                // 0.9; only 1.0 itself stays at 1.0.
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
                                "void main() {\n" +
                                "\tfloat dx = 1./720.;\n" +
                                "\tfloat dy = 1./720.;\n" +
                                "\tfloat tempLumi;\n" +
                                "\tfloat minLumi = -1.0;\n" +
                                "\tfloat Quantize = 10.;\n" +
                                "\tvec3 color;\n" +
                                "\tvec3 sample0 = texture2D(sTexture, vec2(vTextureCoord.x - dx, vTextureCoord.y + dy)).rgb;\n" +
                                "\ttempLumi = dot(sample0, W);\n" +
                                "\tif(tempLumi > minLumi){\n" +
                                "\t\tminLumi = tempLumi;\n" +
                                "\t\tcolor = sample0;\n" +
                                "\t}\n" +
                                "\tvec3 sample1 = texture2D(sTexture, vec2(vTextureCoord.x - dx, vTextureCoord.y)).rgb;\n" +
                                "\ttempLumi = dot(sample1, W);\n" +
                                "\tif(tempLumi > minLumi){\n" +
                                "\t\tminLumi = tempLumi;\n" +
                                "\t\tcolor = sample1;\n" +
                                "\t}\n" +
                                "\tvec3 sample2 = texture2D(sTexture, vec2(vTextureCoord.x - dx, vTextureCoord.y - dy)).rgb;\n" +
                                "\ttempLumi = dot(sample2, W);\n" +
                                "\tif(tempLumi > minLumi){\n" +
                                "\t\tminLumi = tempLumi;\n" +
                                "\t\tcolor = sample2;\n" +
                                "\t}\n" +
                                "\tvec3 sample4 = texture2D(sTexture, vec2(vTextureCoord.x, vTextureCoord.y)).rgb;\n" +
                                "\ttempLumi = dot(sample4, W);\n" +
                                "\tif(tempLumi > minLumi){\n" +
                                "\t\tminLumi = tempLumi;\n" +
                                "\t\tcolor = sample4;\n" +
                                "\t}\n" +
                                "\tvec3 sample6 = texture2D(sTexture, vec2(vTextureCoord.x + dx, vTextureCoord.y + dy)).rgb;\n" +
                                "\ttempLumi = dot(sample6, W);\n" +
                                "\tif(tempLumi > minLumi){\n" +
                                "\t\tminLumi = tempLumi;\n" +
                                "\t\tcolor = sample6;\n" +
                                "\t}\n" +
                                "\tvec3 sample7 = texture2D(sTexture, vec2(vTextureCoord.x + dx, vTextureCoord.y)).rgb;\n" +
                                "\ttempLumi = dot(sample7, W);\n" +
                                "\tif(tempLumi > minLumi){\n" +
                                "\t\tminLumi = tempLumi;\n" +
                                "\t\tcolor = sample7;\n" +
                                "\t}\n" +
                                "\tvec3 sample9 = texture2D(sTexture, vec2(vTextureCoord.x + 2.*dx, vTextureCoord.y)).rgb;\n" +
                                "\ttempLumi = dot(sample9, W);\n" +
                                "\tif(tempLumi > minLumi){\n" +
                                "\t\tminLumi = tempLumi;\n" +
                                "\t\tcolor = sample9;\n" +
                                "\t}\n" +
                                "\tvec3 sample10 = texture2D(sTexture, vec2(vTextureCoord.x - 2.* dx, vTextureCoord.y)).rgb;\n" +
                                "\ttempLumi = dot(sample10, W);\n" +
                                "\tif(tempLumi > minLumi){\n" +
                                "\t\tminLumi = tempLumi;\n" +
                                "\t\tcolor = sample10;\n" +
                                "\t}\n" +
                                "\tvec3 sample11 = texture2D(sTexture, vec2(vTextureCoord.x, vTextureCoord.y - 2.* dy)).rgb;\n" +
                                "\ttempLumi = dot(sample11, W);\n" +
                                "\tif(tempLumi > minLumi){\n" +
                                "\t\tminLumi = tempLumi;\n" +
                                "\t\tcolor = sample11;\n" +
                                "\t}\n" +
                                "\tvec3 sample12 = texture2D(sTexture, vec2(vTextureCoord.x, vTextureCoord.y + 2.* dy)).rgb;\n" +
                                "\ttempLumi = dot(sample12, W);\n" +
                                "\tif(tempLumi > minLumi){\n" +
                                "\t\tminLumi = tempLumi;\n" +
                                "\t\tcolor = sample12;\n" +
                                "\t}\n" +
                                "\tvec3 sample13 = texture2D(sTexture, vec2(vTextureCoord.x + 2.*dx, vTextureCoord.y + 2.* dy)).rgb;\n" +
                                "\ttempLumi = dot(sample13, W);\n" +
                                "\tif(tempLumi > minLumi){\n" +
                                "\t\tminLumi = tempLumi;\n" +
                                "\t\tcolor = sample13;\n" +
                                "\t}\n" +
                                "\tvec3 sample14 = texture2D(sTexture, vec2(vTextureCoord.x - dx, vTextureCoord.y + 2.* dy)).rgb;\n" +
                                "\ttempLumi = dot(sample14, W);\n" +
                                "\tif(tempLumi > minLumi){\n" +
                                "\t\tminLumi = tempLumi;\n" +
                                "\t\tcolor = sample14;\n" +
                                "\t}\n" +
                                "\tvec3 sample15 = texture2D(sTexture, vec2(vTextureCoord.x + dx, vTextureCoord.y + 2. *dy)).rgb;\n" +
                                "\ttempLumi = dot(sample15, W);\n" +
                                "\tif(tempLumi > minLumi){\n" +
                                "\t\tminLumi = tempLumi;\n" +
                                "\t\tcolor = sample15;\n" +
                                "\t}\n" +
                                "\tvec3 sample16 = texture2D(sTexture, vec2(vTextureCoord.x- 2.*dx, vTextureCoord.y + dy)).rgb;\n" +
                                "\ttempLumi = dot(sample16, W);\n" +
                                "\tif(tempLumi > minLumi){\n" +
                                "\t\tminLumi = tempLumi;\n" +
                                "\t\tcolor = sample16;\n" +
                                "\t}\n" +
                                "\tcolor = floor(color * 10.0) * 0.1;\n" +
                                "\tgl_FragColor = vec4(color, 1.0);\n" +
                                "}";
            // Draws black outlines over a posterized copy of the frame. Nine samples at steps of
            // 1/720 feed two Prewitt-style kernels, applied to each channel separately: horizEdge
            // is the row at t - step minus the row at t + step, and vertEdge is the column at s -
            // step minus the column at s + step. If the gradient length in any one channel passes
            // 0.5, the pixel is black; otherwise it keeps the centre color. Either way, the result
            // is then cut to multiples of 0.1 as in case 33.
            case 34: // LINE
                // If every sample in the s - step column is 0.4 brighter than its partner in the s
                // + step column, vertEdge is 3 * 0.4 = 1.2 in that channel and the pixel turns
                // black. A difference of 0.15 gives 0.45, which is below 0.5 on its own. Combined
                // with a horizEdge of 0.3, however, it gives sqrt(0.2025 + 0.09), about 0.54, and
                // the pixel turns black.
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "vec2 circular(vec2 position){\n" +
                                "\tvec2 p = position;\n" +
                                "\tp.x = p.x + sin(p.y*80.)*0.003;\n" +
                                "\tp.y = p.y + sin(p.x*80.)*0.003;\n" +
                                "\treturn p;\n" +
                                "}\n" +
                                "void main(){\n" +
                                "\tvec3 color;\n" +
                                "\tvec2 p = vTextureCoord;\n" +
                                "\tvec3 border;\n" +
                                "\tfloat dx = 1./720.;\n" +
                                "\tfloat dy = 1./720.;\n" +
                                "\tvec3 sample0 = texture2D(sTexture, vec2(p.x - dx, p.y + dy)).rgb;\n" +
                                "\tvec3 sample1 = texture2D(sTexture, vec2(p.x - dx, p.y)).rgb;\n" +
                                "\tvec3 sample2 = texture2D(sTexture, vec2(p.x - dx, p.y - dy)).rgb;\n" +
                                "\tvec3 sample3 = texture2D(sTexture, vec2(p.x, p.y + dy)).rgb;\n" +
                                "\tvec3 sample4 = texture2D(sTexture, vec2(p.x, p.y)).rgb;\n" +
                                "\tvec3 sample5 = texture2D(sTexture, vec2(p.x, p.y - dy)).rgb;\n" +
                                "\tvec3 sample6 = texture2D(sTexture, vec2(p.x + dx, p.y + dy)).rgb;\n" +
                                "\tvec3 sample7 = texture2D(sTexture, vec2(p.x + dx, p.y)).rgb;\n" +
                                "\tvec3 sample8 = texture2D(sTexture, vec2(p.x + dx, p.y - dy)).rgb;\n" +
                                "\tvec3 horizEdge = sample2 + sample5 + sample8 - (sample0 + sample3 + sample6);\n" +
                                "\tvec3 vertEdge = sample0 + sample1 + sample2 - (sample6 + sample7 + sample8);\n" +
                                "\tborder = sqrt((horizEdge * horizEdge) + (vertEdge * vertEdge));\n" +
                                "\tif (border.r > 0.5 || border.g > 0.5 || border.b > 0.5){\n" +
                                "\t\tcolor = vec3(0.0) ;\n" +
                                "\t}else{\n" +
                                "\t\tcolor = texture2D(sTexture, p).rgb;\n" +
                                "\t}\n" +
                                "\tcolor = floor(color * 10.0) * 0.1;\n" +
                                "\tgl_FragColor = vec4(color, 1.0);\n" +
                                "}";
            // Works only on the pixel's luminance L, so the output is always gray. With black at
            // 0.3 and middle at 0.5, the brightness mix gives 2.5 * L - 0.45, and the contrast mix
            // gives 1.1 times that minus 0.05. Saturation 1.0 returns the contrast result
            // unchanged, for an overall 2.75 * L - 0.545. L = 0.2 gives 0.005 and L = 0.5 gives
            // 0.83. Anything above about 0.562 passes 1.0, and L below about 0.198 goes below 0.
            case 35: // DIM
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
                                "vec3 BrightnessContrastSaturation(vec3 color, float brt, float con, float sat)\n" +
                                "{\n" +
                                "\tvec3 black = vec3(0.3, 0.3, 0.3);\n" +
                                "\tvec3 middle = vec3(0.5, 0.5, 0.5);\n" +
                                "\tvec3 brtColor = mix(black, color, brt);\n" +
                                "\tvec3 conColor = mix(middle, brtColor, con);\n" +
                                "\tvec3 satColor = mix(color, conColor, sat);\n" +
                                "\treturn satColor;\n" +
                                "}\n" +
                                "void main()\n" +
                                "{\n " +
                                "\tconst vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
                                "\tvec3 irgb = texture2D(sTexture, vTextureCoord).rgb;\n" +
                                "\tfloat luminance = dot(irgb, W);\n" +
                                "\tvec3 gray = vec3(luminance, luminance, luminance);\n" +
                                "\tvec3 result = BrightnessContrastSaturation(gray, 2.5, 1.1, 1.0);\n" +
                                "\tgl_FragColor = vec4(result, 1.);\n" +
                                "}";
            // Same luminance-only structure as case 35, with different constants. Brightness 1.0
            // returns the gray unchanged, and contrast 0.5 averages it with the middle value 0.7,
            // giving 0.35 + 0.5 * L, which saturation 1.0 keeps. The whole range is squeezed into
            // 0.35 to 0.85: black becomes 0.35, a luminance of 0.5 becomes 0.6 and white becomes
            // 0.85, a flat, light gray.
            case 36: // HAZE
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
                                "vec3 BrightnessContrastSaturation(vec3 color, float brt, float con, float sat)\n" +
                                "{\n" +
                                "\tvec3 black = vec3(0.1, 0.1, 0.1);\n" +
                                "\tvec3 middle = vec3(0.7, 0.7, 0.7);\n" +
                                "\tvec3 brtColor = mix(black, color, brt);\n" +
                                "\tvec3 conColor = mix(middle, brtColor, con);\n" +
                                "\tvec3 satColor = mix(color, conColor, sat);\n" +
                                "\treturn satColor;\n" +
                                "}\n" +
                                "void main()\n" +
                                "{\n " +
                                "\tconst vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
                                "\tvec3 irgb = texture2D(sTexture, vTextureCoord).rgb;\n" +
                                "\tfloat luminance = dot(irgb, W);\n" +
                                "\tvec3 gray = vec3(luminance, luminance, luminance);\n" +
                                "\tvec3 result = BrightnessContrastSaturation(gray, 1.0, 0.5, 1.0);\n" +
                                "\tgl_FragColor = vec4(result, 1.);\n" +
                                "}";
            // This source declares two external samplers, sTexture0 and sTexture1, and no
            // sTexture. Code that binds the frame by the uniform name sTexture finds nothing for
            // this id. The second texture is read at the same coordinates as the first. Saturation
            // 0.3 keeps only 30% of the adjusted color's distance from the input's luminance gray.
            // For a mid-gray 0.5 input, brightness gives 0.55, contrast gives 0.5 + 1.1 * 0.05 =
            // 0.555, and saturation gives 0.5 + 0.3 * 0.055 = 0.5165. overlayBlender picks multiply
            // or screen from the overlay's luminance, not per channel. Only 30% of that result is
            // mixed back in: c = 0.5 under an overlay of 0.25 gives 2 * 0.25 * 0.5 = 0.25, then
            // mix(0.5, 0.25, 0.3) = 0.425.
            case 37: // CALM
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "uniform samplerExternalOES sTexture0;\n" +
                                "uniform samplerExternalOES sTexture1;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
                                "vec3 BrightnessContrastSaturation(vec3 color, float brt, float con, float sat)\n" +
                                "{\n" +
                                "\tvec3 black = vec3(0., 0., 0.);\n" +
                                "\tvec3 middle = vec3(0.5, 0.5, 0.5);\n" +
                                "\tfloat luminance = dot(color, W);\n" +
                                "\tvec3 gray = vec3(luminance, luminance, luminance);\n" +
                                "\tvec3 brtColor = mix(black, color, brt);\n" +
                                "\tvec3 conColor = mix(middle, brtColor, con);\n" +
                                "\tvec3 satColor = mix(gray, conColor, sat);\n" +
                                "\treturn satColor;\n" +
                                "}\n" +
                                "vec3 overlayBlender(vec3 Color, vec3 filter){\n" +
                                "\tvec3 filter_result;\n" +
                                "\tfloat luminance = dot(filter, W);\n" +
                                "\tif(luminance < 0.5)\n" +
                                "\t\tfilter_result = 2. * filter * Color;\n" +
                                "\telse\n" +
                                "\t\tfilter_result = 1. - (1. - (2. *(filter - 0.5)))*(1. - Color);\n" +
                                "\treturn filter_result;\n" +
                                "}\n" +

                                "void main()\n" +
                                "{\n" +
                                "\tvec2 st = vTextureCoord.st;\n" +
                                "\tvec3 irgb = texture2D(sTexture0, st).rgb;\n" +
                                "\tvec3 filter = texture2D(sTexture1, st).rgb;\n" +
                                "\tfloat T_bright = 1.1;\n" +
                                "\tfloat T_contrast = 1.1;\n" +
                                "\tfloat T_saturation = 0.3;\n" +
                                "\tvec3 bcs_result = BrightnessContrastSaturation(irgb, T_bright, T_contrast, T_saturation);\n" +
                                "\tvec3 after_filter = mix(bcs_result, overlayBlender(bcs_result, filter), 0.3);\n" +
                                "\tgl_FragColor = vec4(after_filter, 1.);\n" +
                                "}";
            // Same sequential three-line update as case 13, with larger weights in every row.
            // Because later lines read earlier results, a 0.3 gray becomes red 0.3 * 1.678, about
            // 0.503, green 0.449 * 0.503 + 0.3 * 1.054, about 0.542, and blue about 0.600. Grays
            // therefore come out lighter and bluish.
            case 38: // HAUNTED
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "void main()\n" +
                                "{\n" +
                                "  vec3 textureColor = texture2D(sTexture, vTextureCoord).rgb;\n" +
                                "  textureColor.r = dot(textureColor, vec3(.493, .896, .289));\n" +
                                "  textureColor.g = dot(textureColor, vec3(.449, .786, .268));\n" +
                                "  textureColor.b = dot(textureColor, vec3(.372, .634, .231));\n" +
                                "  gl_FragColor = vec4(textureColor, 1.0);\n" +
                                "}";
            // Same sequential update, with each weight 0.1 lower than in case 13. White becomes
            // red 1.078, green 0.249 * 1.078 + 0.654, about 0.922, and blue 0.172 * 1.078 + 0.434
            // * 0.922 + 0.031, about 0.617. Once red is clamped to 1.0, that is a warm off-white.
            case 39: // DUST
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "void main()\n" +
                                "{\n" +
                                "  vec3 textureColor = texture2D(sTexture, vTextureCoord).rgb;\n" +
                                "  textureColor.r = dot(textureColor, vec3(.293, .696, .089));\n" +
                                "  textureColor.g = dot(textureColor, vec3(.249, .586, .068));\n" +
                                "  textureColor.b = dot(textureColor, vec3(.172, .434, .031));\n" +
                                "  gl_FragColor = vec4(textureColor, 1.0);\n" +
                                "}";
            // Combines the edge test from case 34 with a three-tone fill based on the centre
            // sample's luminance. Edge pixels are black. Otherwise, luminance below 0.25 gives a
            // near-black 20/255, about 0.078; from 0.25 up to just below 0.4 gives the stripe
            // pattern; and 0.4 and above gives white. A pixel of luminance 0.3 with no strong edge
            // is drawn with stripes, so no input color reaches the output.
            case 40: // CARTOON
                // StripsPattern depends only on the coordinate. It scales the offset from the
                // centre by 500 and takes the cosine of its projection onto a direction 0.7
                // radians from the s axis, so the stripes repeat every 2 * PI / 500, about 0.0126
                // in texture units. W sums to 1, so gray equals 1 - cos, which exceeds 0.5 when
                // the cosine is below 0.5. That holds for two thirds of each period, so the
                // 220/255 stripes are twice as wide as the 120/255 ones.
                return
                        "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
                                "vec3 StripsPattern(vec2 position) {\n" +
                                "\tvec2 p = (position - 0.5) * 500.;\n" +
                                "\tfloat angle = 0.7;\n" +
                                "\tvec2 direction = vec2(cos(angle), sin(angle));\n" +
                                "\tfloat brightness = cos(dot(p, direction));\n" +
                                "\tvec3 color = vec3(1.-brightness);\n" +
                                "\tfloat gray = dot(color, W);\n" +
                                "\tif(gray > 0.5)\n" +
                                "\t\treturn vec3(220./255., 220./255., 220./255.);\n" +
                                "\telse\n" +
                                "\t\treturn vec3(120./255., 120./255., 120./255.);\n" +
                                "}\n" +
                                "void main() {\n" +
                                "\tvec3 color;\n" +
                                "\tvec3 border;\n" +
                                "\tfloat dx = 1./720.;\n" +
                                "\tfloat dy = 1./720.;\n" +
                                "\tvec3 sample0 = texture2D(sTexture, vec2(vTextureCoord.x - dx, vTextureCoord.y + dy)).rgb;\n" +
                                "\tvec3 sample1 = texture2D(sTexture, vec2(vTextureCoord.x - dx, vTextureCoord.y)).rgb;\n" +
                                "\tvec3 sample2 = texture2D(sTexture, vec2(vTextureCoord.x - dx, vTextureCoord.y - dy)).rgb;\n" +
                                "\tvec3 sample3 = texture2D(sTexture, vec2(vTextureCoord.x, vTextureCoord.y + dy)).rgb;\n" +
                                "\tvec3 sample4 = texture2D(sTexture, vec2(vTextureCoord.x, vTextureCoord.y)).rgb;\n" +
                                "\tvec3 sample5 = texture2D(sTexture, vec2(vTextureCoord.x, vTextureCoord.y - dy)).rgb;\n" +
                                "\tvec3 sample6 = texture2D(sTexture, vec2(vTextureCoord.x + dx, vTextureCoord.y + dy)).rgb;\n" +
                                "\tvec3 sample7 = texture2D(sTexture, vec2(vTextureCoord.x + dx, vTextureCoord.y)).rgb;\n" +
                                "\tvec3 sample8 = texture2D(sTexture, vec2(vTextureCoord.x + dx, vTextureCoord.y - dy)).rgb;\n" +
                                "\tvec3 horizEdge = sample2 + sample5 + sample8 - (sample0 + sample3 + sample6);\n" +
                                "\tvec3 vertEdge = sample0 + sample1 + sample2 - (sample6 + sample7 + sample8);\n" +
                                "\tborder = sqrt((horizEdge * horizEdge) + (vertEdge * vertEdge));\n" +
                                "\tfloat gray = dot(sample4, W);\n" +
                                "\tif (border.r > 0.5 || border.g > 0.5 || border.b > 0.5) {\n" +
                                "\t\tcolor = vec3(0.0) ;\n" +
                                "\t} else {\n" +
                                "\t\tif(gray < 0.25)\n" +
                                "\t\t\tcolor = vec3(20./255., 20./255., 20./255.);\n" +
                                "\t\telse if(gray >= 0.25 && gray < 0.4)\n" +
                                "\t\t\tcolor = StripsPattern(vTextureCoord);\n" +
                                "\t\telse\n" +
                                "\t\t\tcolor = vec3(1.);\n" +
                                "\t}\n" +
                                "\tgl_FragColor = vec4(color, 1.0);\n" +
                                "}";
        }
    }

    /**
     * Puts one entry for each id from 1 to 40, the same ids that have their own cases in
     * fragmentShader(). Existing keys are overwritten, so calling it again leaves the same 40
     * entries. Each put is a separate synchronized call, so a reader on another thread during the
     * first call can find some ids still missing.
     */
    public static void initFilterNames() {
        filterNames.put(1, "Normal");
        filterNames.put(2, "Soft");
        filterNames.put(3, "Bright");
        filterNames.put(4, "Reddish");
        filterNames.put(5, "Cool");
        filterNames.put(6, "Grass");
        filterNames.put(7, "Warm");
        filterNames.put(8, "Cold");
        filterNames.put(9, "Fresh");
        filterNames.put(10, "Shine");
        // Id 11 is shown as "Normal", as are ids 21 and 31, matching their pass-through sources; a
        // lookup from name back to id therefore finds four ids.
        filterNames.put(11, "Normal");
        filterNames.put(12, "Gray");
        filterNames.put(13, "Sepia");
        filterNames.put(14, "Eager");
        filterNames.put(15, "Deep");
        filterNames.put(16, "Dark");
        filterNames.put(17, "Strong");
        filterNames.put(18, "Shadow");
        filterNames.put(19, "Shake");
        filterNames.put(20, "Sharp");
        filterNames.put(21, "Normal");
        filterNames.put(22, "Find R");
        filterNames.put(23, "Find G");
        filterNames.put(24, "Find Y");
        filterNames.put(25, "BGR");
        filterNames.put(26, "GRB");
        filterNames.put(27, "Edge");
        filterNames.put(28, "Emboss");
        filterNames.put(29, "Sketch");
        filterNames.put(30, "Reverse");
        filterNames.put(31, "Normal");
        filterNames.put(32, "White");
        filterNames.put(33, "Obscure");
        filterNames.put(34, "Line");
        filterNames.put(35, "Dim");
        filterNames.put(36, "Haze");
        filterNames.put(37, "Calm");
        filterNames.put(38, "Haunted");
        filterNames.put(39, "Dust");
        filterNames.put(40, "Cartoon");

    }

}
