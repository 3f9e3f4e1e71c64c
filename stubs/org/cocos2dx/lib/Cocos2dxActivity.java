/* Stand-in for the Cocos2d-x engine's activity: the base of the game screen. The engine's own work (GL surface,
   native game) is not here; the game screen's Android side comes from MainGameAct. */
package org.cocos2dx.lib;

import com.weltaria.game.MainGameAct;

/**
 * In Cocos2d-x this class extends Activity; this stub extends MainGameAct instead.
 */
public class Cocos2dxActivity extends MainGameAct {
}
