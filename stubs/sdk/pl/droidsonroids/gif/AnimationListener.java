package pl.droidsonroids.gif;

/**
 * Stand-in for android-gif-drawable (served, but its decoder is native code that can't load
 * here): told when a GIF's animation loop completes.
 */
public interface AnimationListener {

	void onAnimationCompleted();
}
