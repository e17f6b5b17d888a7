/*
 * A SurfaceView subclass that adds nothing beyond its single-context constructor.
 */
package app.ads.player;

import android.content.Context;
import android.view.SurfaceView;

public class AdSurfaceView extends SurfaceView{

 
  public AdSurfaceView(Context context) {
    super(context);
  }


}
