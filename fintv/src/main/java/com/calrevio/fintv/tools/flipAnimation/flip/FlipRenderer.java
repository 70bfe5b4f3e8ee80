package com.calrevio.fintv.tools.flipAnimation.flip;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.util.Log;
import android.view.View;

import com.calrevio.fintv.tools.flipAnimation.utils.TextureUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the flip cards, then an optional textured overlay quad on top of them.
 */
public class FlipRenderer implements GLSurfaceView.Renderer {
	/**
	 * Static and overwritten on every surface change, so all instances share the last value.
	 */
	public static float[] light0Position = { 0f, 0f, 100f, 0f };

	// OpenGL ES 是否創建了
	private boolean created;
	/**
	 * Textures may be queued from other threads. They are destroyed in onDrawFrame because GL
	 * calls must run on the GL thread.
	 */
	private final LinkedList<Texture> postDestroyTextures;

	// Our screenview
	FlipViewController flipViewController;

	FlipCards cards;
	
	int viewPortWidth = 0;
	int viewPortHeight = 0;
	
	// overlayer
	private Square square;
	private Bitmap overlayerBitmap = null;
	private Context mContext;
	private boolean isSetOverlayer;
	private boolean isSetOverlayLoc;
	
	public FlipRenderer(final FlipViewController sv,FlipCards cards,Context ctx) {
		this.created = false;
		this.postDestroyTextures = new LinkedList<Texture>();
		// Set the screenview
		this.flipViewController = sv;

		this.cards = cards;

		// overlayer
		mContext = ctx;		
		square = new Square(flipViewController);
		isSetOverlayer = false;
		isSetOverlayLoc = false;
	}

	@Override
	public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
		// Sets the background color
		gl.glClearColor(0, 0, 0, 0);
		// Enable shading
		gl.glShadeModel(GL10.GL_SMOOTH);

		gl.glClearDepthf(1.0f);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

		this.created = true;

		// A new surface means the old GL textures no longer exist, so the cards drop theirs and
		// all textures are reloaded.
		cards.invalidateTexture();

		this.flipViewController.reloadTexture();



	}

	@Override
	public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
		// Sets the current view port to the new size.
		viewPortWidth = width;
		viewPortHeight = height;
		gl.glViewport(0, 0, this.viewPortWidth, this.viewPortHeight);

		// for 2D-plane
		// Select the projection matrix
		gl.glMatrixMode(GL10.GL_PROJECTION);

		// Reset the projection matrix
		gl.glLoadIdentity();

		// This is the eye distance at which a 20° vertical field spans exactly height units at
		// z=0, so one unit equals one pixel. For example, height 1000 gives 500 / tan(10°) ≈ 2836.
		// The far plane is kept at least zEye so the z=0 plane is not clipped.
		final float zEye = height / 2.0f / (float) Math.tan(TextureUtils.d2r(20.0f / 2));
		GLU.gluPerspective(gl, 20.0f, (float) width / height, 0.5f, Math.max(2500f, zEye));
		
		// Select the modelview matrix
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		
		// Reset the modelview matrix
		gl.glLoadIdentity();

		// The camera is centred on the view and looks down -z with y up, so the origin is the
		// bottom-left pixel.
		GLU.gluLookAt(gl, width / 2.0f, height / 2.0f, zEye, width / 2.0f,
				height / 2.0f, 0, 0, 1.0f, 0.0f);

		// Set up some lighting
		gl.glEnable(GL10.GL_LIGHTING);
		gl.glEnable(GL10.GL_LIGHT0);
		final float[] light0Ambient = { 3.5f, 3.5f, 3.5f, 1.0f };
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, light0Ambient, 0);
		
		// w=0 makes this a directional light shining along the view axis.
		light0Position = new float[] { 0, 0, zEye, 0 };
		/* Here we position the light behind the viewer */
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, light0Position, 0);

	}

	@Override
	public void onDrawFrame(final GL10 gl) {
		// Clears the screen and depth buffer.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		if (this.cards.draw(this, gl)) {
			this.flipViewController.setViewInvisible();
		}

		synchronized (this.postDestroyTextures) {
			for (final Texture t : this.postDestroyTextures) {
				t.destroy(gl);
			}
			this.postDestroyTextures.clear();
		}
		
		// overlayer
		gl.glEnable(GL10.GL_TEXTURE_2D);
		// Clearing depth makes the overlay draw over the cards whatever their depth.
		gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
		
		if(overlayerBitmap!=null){
			// The bitmap is uploaded once and then recycled. Later frames reuse the texture until
			// a new bitmap is set.
			square.loadGLTexture(gl, mContext, overlayerBitmap);
			if (overlayerBitmap != null) {
				if (!overlayerBitmap.isRecycled()) {
					overlayerBitmap.recycle();
				}
				overlayerBitmap = null;
			}
		}
		
        // Both a bitmap and vertices are needed. Passing null to setOverlayerBitmap resets both
        // flags.
        if(isSetOverlayer && isSetOverlayLoc)
        	square.draw(gl);
		
		// A second drain catches textures that were posted while this frame was drawing.
		synchronized (this.postDestroyTextures) {
			for (final Texture t : this.postDestroyTextures) {
				t.destroy(gl);
			}
			this.postDestroyTextures.clear();
		}
	}
	
	/**
	 * Takes ownership of bitmap: a pending one that is replaced is recycled, and the given one is
	 * recycled after upload. Null hides the overlay, and the vertices must be set again.
	 */
	public void setOverlayerBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			if (overlayerBitmap != null) {
				overlayerBitmap.recycle();
			}
			overlayerBitmap = bitmap;
			Log.i("setOverlayerBitmap", "overlayerBitmap != null");
			isSetOverlayer=true;
		} else {
			Log.i("setOverlayerBitmap", "overlayerBitmap == null");
			isSetOverlayer=false;
			isSetOverlayLoc = false;
			if (overlayerBitmap != null) {
				overlayerBitmap.recycle();
			}
			overlayerBitmap = null;
		}
	}
    
    /**
     * pts holds x,y,z for four corners, so indices 1, 4, 7 and 10 are y values. The array is
     * changed in place. With viewPortHeight 800, y=100 becomes 700. Before onSurfaceChanged,
     * viewPortHeight is 0 and y is only negated.
     */
    public void setOverlayerBitmapVertices(float[] pts) {
    	// chenge to gl coordinate: y = viewPortHeight - y
    	pts[1] = viewPortHeight-pts[1];
    	pts[4] = viewPortHeight-pts[4];
    	pts[7] = viewPortHeight-pts[7];
    	pts[10] = viewPortHeight-pts[10];
    	
    	square.setVertices(pts);
    	isSetOverlayLoc = true;
    }

	// A method to let FlipViews add textures for disposal.
	public void postDestroyTexture(final Texture texture) {
		synchronized (this.postDestroyTextures) {
			this.postDestroyTextures.add(texture);
		}
	}

	// Functions to update textures within the cards.
	// This must be called by the main thread so creating the bitmap drawing
	// cache MUST be done from the calling
	// function.
	public void updateTexture(final int front_index, final View front_view,
			final int back_index, final View back_view) {
		// Updates are dropped until the surface exists. onSurfaceCreated reloads every texture
		// anyway.
		if (this.created) {
			this.cards.reloadTexture(front_index, front_view, back_index,
					back_view);
			this.flipViewController.getSurfaceView().requestRender();
		}
	}

	public static void checkError(final GL10 gl) {
	}

	// Buffer for drawing lines. Required.
	private IntBuffer getIntBuffer(final int[] array) {
		// Four bytes per int, in a direct native-order buffer as GL requires.
		final ByteBuffer bb = ByteBuffer.allocateDirect(array.length * 4);
		bb.order(ByteOrder.nativeOrder());
		final IntBuffer ib = bb.asIntBuffer();
		ib.put(array);
		ib.position(0);
		return ib;
	}

	/**
	 * GL_FIXED values are 16.16 fixed point. Only the first two vertices, one line, are drawn.
	 */
	private void drawLines(final GL10 gl, final int[] linevertices,
			final int[] linecolours, final float linewidth) {
		// Set the line width ( for crispness. )
		gl.glLineWidth(linewidth);
		// Pass in the position buffer
		gl.glVertexPointer(3, GL10.GL_FIXED, 0, this
				.getIntBuffer(linevertices));
		// Pass in the color buffer
		gl.glColorPointer(4, GL10.GL_FIXED, 0, this
				.getIntBuffer(linecolours));
		// Draw the lines.
		gl.glDrawArrays(GL10.GL_LINES, 0, 2);
	}
}
