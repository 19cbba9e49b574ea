/*
 * Draws planar YUV 4:2:0 video frames on a GLSurfaceView. It uploads the Y, U and V planes as
 * three one-byte luminance textures, and a fragment shader converts them to RGB. setFrame stores
 * the latest frame reference under the object lock, and onDrawFrame takes the same lock and passes
 * that frame to uploadFrame. uploadFrame copies each plane through one shared direct buffer, binds
 * the planes to texture units 0 to 2 and draws a viewport-filling quad. onSurfaceCreated must run
 * first to build the shader program, and onSurfaceChanged then sets the viewport and creates the
 * textures and vertex buffers that drawing needs. The scale and offsets from setTransform are
 * folded into the MVP matrix on every frame.
 */
package com.ixrelor.ipcam.lib.view.CameraOpenGLView;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Handler;

import com.ixrelor.ipcam.lib.control.LogManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 渲染器
 */
public class YuvRenderer implements GLSurfaceView.Renderer {
    private final String tag="Render";
    private int program;           //渲染程序

    /**
     * Each one-element array holds a texture name that glGenTextures fills in onSurfaceChanged;
     * until then the name is 0.
     */
    final int textureY[] = new int[1]; //Y图像纹理
    final int textureU[] = new int[1]; //U纹理
    final int textureV[] = new int[1]; //V纹理

    /**
     * Rebuilt in every onDrawFrame from scale and translation, then sent to uMVPMatrix inside
     * uploadFrame.
     */
    private final float[] mvpMatrix = new float[16]; //缩放矩阵
    private final float[] projectionMatrix = new float[16]; //投影矩阵
    private int mvpMatrixHandle; //关联着色器中 uMVPMatrix 变量
    private int viewWidth;
    private int viewHeight;
    private float aspectRatio; //长宽比
    private Handler handler = new Handler();

    //顶点，纹理，着色器
    final private String vertexShaderSource="uniform mat4 uMVPMatrix;" +
            "attribute vec4 position;" +
            "attribute vec2 TexCoordIn;" +
            "varying vec2 TexCoordOut;" +
            "void main() {" +
            "gl_Position = uMVPMatrix * position;" +
            "TexCoordOut = TexCoordIn;" +
            "}";


    /**
     * Each plane is read from the red channel, and U and V are recentred around zero by
     * subtracting 0.5. The column-major mat3 then gives R = Y + 1.13983V, G = Y - 0.39465U -
     * 0.58060V and B = Y + 2.03211U, so a pixel with U = V = 0.5 comes out as grey at level Y.
     */
    final private String fragmentShaderSource="varying lowp vec2 TexCoordOut;" +          //纹理坐标向量
            "uniform sampler2D SamplerY;" +
            "uniform sampler2D SamplerU;" +
            "uniform sampler2D SamplerV;" +
            "void main(void) {" +
            "mediump vec3 yuv;" +
            "lowp vec3 rgb;" +
            "yuv.x = texture2D(SamplerY, TexCoordOut).r;" +
            "yuv.y = texture2D(SamplerU, TexCoordOut).r - 0.5;" +
            "yuv.z = texture2D(SamplerV, TexCoordOut).r - 0.5;" +
             "rgb = mat3( 1,        1,         1," +
             "            0,       -0.39465,   2.03211," +
             "            1.13983, -0.58060,   0) * yuv;" +
            "gl_FragColor = vec4(rgb, 1);" +
            "}";


    /**
     * Clip-space corners in triangle-strip order (bottom-left, bottom-right, top-left, top-right),
     * so four vertices make two triangles that cover the whole viewport; fed to attribute 0.
     */
    final float[] vertexCoords = new float[]{
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * Paired one-to-one with vertexCoords, with v flipped so the bottom vertices sample v = 1. The
     * first row of uploaded data sits at t = 0, so this flip shows the image upright.
     */
    final float[] texCoords = new float[]{
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f
    };

    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;

    /**
     * Staging buffer for one 1920x1080 4:2:0 frame (3,110,400 bytes), which copyBuffer reuses for
     * every plane. A plane longer than this makes put throw, and copyBuffer rethrows that as a
     * RuntimeException.
     */
    final ByteBuffer yuvBuffer = ByteBuffer.allocateDirect(1920 * 1080 * 3 / 2);
    private float scale = 1.0f;
    private float translateX = 0.0f;
    private float translateY = 0.0f;
    /**
     * Replaced by the buffer that setFrame passes in; while frameWidth and frameHeight stay 0,
     * onDrawFrame never uploads it.
     */
    private ByteBuffer frameData = ByteBuffer.allocate(1920 * 1080 * 3 / 2); // 定义视频帧数据为实例变量
    private int frameWidth = 0;
    private int frameHeight = 0;

    protected boolean snapshotRequested = false;
    protected IsSnapshotInterface snapshotListener = null;


    /**
     * 构造函数
     */
    public YuvRenderer() {
        super();
    }

    /**
     * Returns the linked program name, or 0 if glCreateProgram fails or linking fails. Exceptions
     * are swallowed and the current value is returned.
     */
    private int createProgram(String vertexSource, String fragmentSource) {
        int vectexShader = 0;
        int fragmentShader =0;
        vectexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource); //生成顶点缓存
        fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);//生成片元缓存
        int program=0;
        program = GLES20.glCreateProgram();
        if (program != 0) {
            try {
                GLES20.glAttachShader(program, vectexShader);//绑定顶点着色器
                GLES20.glAttachShader(program, fragmentShader);//绑定片元着色器
                // Attribute locations must be bound before glLinkProgram to take effect;
                // uploadFrame depends on position being at 0 and TexCoordIn at 1.
                GLES20.glBindAttribLocation(program, 0, "position");//绑定着色器参数
                GLES20.glBindAttribLocation(program, 1, "TexCoordIn");
                GLES20.glLinkProgram(program);
                int[] linkStatus = new int[1];//检查渲染程序是否生效
                GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
                if (linkStatus[0] != GLES20.GL_TRUE) {
                    GLES20.glDeleteProgram(program);
                    program = 0;
                }
            }catch (Exception e)
            {
            }
        }
        return program;
    }

    /**
     * 数据复制到直接缓存中
     */
    private ByteBuffer copyBuffer(ByteBuffer data,int offset,int len)
    {
        try {
            data.position(0);
            yuvBuffer.clear();
            yuvBuffer.order();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                yuvBuffer.put(data.array(), offset, len);
            }
            else
            {
                yuvBuffer.put(data.array(), data.arrayOffset()+offset, len);
            }
            yuvBuffer.position(0);
        }catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        return yuvBuffer;
    }

    /**
     * 上传视频帧
     * @param data
     */
    public synchronized void uploadFrame(ByteBuffer data,int width,int height)
    {
        int y = textureY[0];
        int u = textureU[0];
        int v = textureV[0];
        //上传Y分量
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,y);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0,GLES20.GL_LUMINANCE,width,height,0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE,copyBuffer(data,0,width * height));
        // GLES2 needs CLAMP_TO_EDGE wrapping and a non-mipmap minification filter for
        // non-power-of-two textures to be complete; linear filtering smooths scaling.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        //上传U分量
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,u);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0,GLES20.GL_LUMINANCE,width/2,height/2,0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE,copyBuffer(data,width*height,width * height / 4));
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        //上传V分量
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,v);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0,GLES20.GL_LUMINANCE,width/2,height/2,0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE,copyBuffer(data,width * height * 5 /4,width * height / 4));
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // Do the rendering.
        // 设置背景颜色并清空颜色缓存
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        //使用渲染程序
        GLES20.glUseProgram(program);

        //获取纹理参数
        int samplerY = GLES20.glGetUniformLocation(program, "SamplerY");
        int samplerU = GLES20.glGetUniformLocation(program, "SamplerU");
        int samplerV = GLES20.glGetUniformLocation(program, "SamplerV");

        // Set vertex and texture coordinates
        GLES20.glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(0);
        GLES20.glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(1);

        //传递参数
        GLES20.glUniform1i(samplerY, 0);    // 绑定纹理单元
        GLES20.glUniform1i(samplerU, 1);    // 绑定纹理单元
        GLES20.glUniform1i(samplerV, 2);    // 绑定纹理单元

        mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");

        // Set the current projection matrix
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    //GLSurfaceView.Renderer
    @Override
    public void onDrawFrame(GL10 gl) {
        float scaleFactor = 1.0f;

        // 创建透视投影矩阵, 根据比例进行缩放
        float ratio = aspectRatio;

        Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -scaleFactor, scaleFactor, 3, 7);

        //清除颜色
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // 定义缩放矩阵
        Matrix.setIdentityM(mvpMatrix, 0);
        // translateM post-multiplies, so each vertex becomes scale*(v + translate). With scale 2
        // and translateX 0.5, the right corner x = 1 lands at 3 and the quad centre moves by 1 in
        // clip space.
        Matrix.scaleM(mvpMatrix, 0, scale, scale, scale); // 设置缩放比例
        Matrix.translateM(mvpMatrix, 0, translateX, translateY, 0); // 设置平移比例

        // 上传视频帧
        synchronized (this) {
            // The lock keeps frameData and its dimensions consistent with each other while
            // setFrame may be replacing them.
            if (frameData != null && frameWidth != 0 && frameHeight != 0) {
                try {
                    uploadFrame(frameData, frameWidth, frameHeight);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        LogManager.log(tag,"onSurfaceChanged W:"+width+" H:"+height);
        GLES20.glViewport(0, 0, width, height); //视图区域
        viewWidth = width;
        viewHeight = height;
        aspectRatio = (float) width / (float) height;//长宽比
        // Old textures are deleted before new names are generated; on the first call the names are
        // 0, which glDeleteTextures ignores.
        GLES20.glDeleteTextures(1, textureY, 0);
        GLES20.glDeleteTextures(1, textureU, 0);
        GLES20.glDeleteTextures(1, textureV, 0);
        GLES20.glGenTextures(1, textureY, 0);
        GLES20.glGenTextures(1, textureU, 0);
        GLES20.glGenTextures(1, textureV, 0);
        // Direct, native-order buffers are created here because glVertexAttribPointer in
        // uploadFrame reads them from native memory.
        vertexBuffer = toFloatBuffer(vertexCoords);
        texCoordBuffer = toFloatBuffer(texCoords);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Create OpenGL program
        program = createProgram(vertexShaderSource, fragmentShaderSource);

        // Initialize background color
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * 编译着色器
     */
    private int compileShader(int shaderType, String source) {
        int shader = 0;
        shader = GLES20.glCreateShader(shaderType);//生成顶点缓存或者片元缓存
        if (shader != 0) {
            try {
                GLES20.glShaderSource(shader, source);
                GLES20.glCompileShader(shader);//编译着色器
                int[] compiledStatus = new int[1];//检查编译是否生效
                GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiledStatus, 0);
                if (compiledStatus[0] == 0) {
                    String message = "Could not compile shader " + shaderType + ":";
                    GLES20.glGetShaderInfoLog(shader);
                    GLES20.glDeleteShader(shader);
                    shader = 0;
                }
            }catch (Exception e)
            {
            }
        }
        return shader;
    }

    /**
     * 转换FloatBuffer
     */
    private FloatBuffer toFloatBuffer(float[] array) {
        FloatBuffer buffer=null;
        try {
            // Uses 4 bytes per float in native byte order, as GL reads it. Position is reset to 0
            // so GL starts at the first element. Returns null on an exception.
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(array.length * 4);
            byteBuffer.order(ByteOrder.nativeOrder());
            buffer = byteBuffer.asFloatBuffer();
            buffer.put(array);
            buffer.position(0);
        }catch (Exception e)
        {
        }
        return buffer;
    }

    // 在适当的地方调用 setFrame 方法来更新帧数据
    public synchronized void setFrame(ByteBuffer data, int width, int height) {
        frameData = data;
        frameWidth = width;
        frameHeight = height;
    }

    /**
     * Not synchronized; the values take effect at the next onDrawFrame. Scale 1 with zero offsets
     * fills the viewport.
     */
    public void setTransform(float scale, float translateX, float translateY) {
        this.scale = scale;
        this.translateX = translateX;
        this.translateY = translateY;
    }
}
