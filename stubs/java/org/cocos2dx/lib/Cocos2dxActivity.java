// Stand-in for Cocos2d-x's Java side (org.cocos2dx.lib.Cocos2dxActivity): the engine is not here.
// It only puts the view from onCreateView() on screen, as the engine's activity does.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onCreateView());
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }
}
