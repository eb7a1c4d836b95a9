/*
 * Turns a list of effects into sound and visual feedback. playSoundEffect picks one named sound
 * for the list. addExplosionByOwner turns the same list into Explosion objects placed at resource,
 * wall and tower positions read from GameConstants, mirrored for the other side. Explosions
 * accumulate in a list that callers read through getExplosions. initSounds must run first so the
 * sound names used here are registered with the SoundManager.
 */
package ru.evvalin.service;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import ru.calvalin.logic.EffectEnum;
import ru.calvalin.util.GameConstants;
import ru.evvalin.R;
import ru.evvalin.util.Constant;
import ru.evvalin.util.Explosion;
import ru.evvalin.util.Particle;
import ru.evvalin.util.paint.HiResPaintHelper;
import ru.evvalin.util.paint.PaintFactory;

public abstract class AbstractGame {

    private SoundManager soundManager = new SoundManager();
    private List<Explosion> explosions = new ArrayList<Explosion>();

    public SoundManager getSoundManager() {
        return soundManager;
    }

    /**
     * Binds each sound name used in this class to its raw resource.
     */
    protected void initSounds(Context context) {
        soundManager.initSounds(context);
        soundManager.addSound("damage", R.raw.damage);
        soundManager.addSound("tower_up", R.raw.tower_up);
        soundManager.addSound("wall_up", R.raw.wall_up);
        soundManager.addSound("deal", R.raw.deal);
        soundManager.addSound("resource_up", R.raw.ress_up);
        soundManager.addSound("resource_down", R.raw.resb_down);
        soundManager.addSound("evil", R.raw.evillaugh);
        soundManager.addSound("victory", R.raw.victory3);
    }

    /**
     * The first matching check wins. An attack plays damage, and any other list with more than one
     * effect plays resource_up. A single effect is mapped by kind, with resource_up as the
     * fallback.
     */
    protected void playSoundEffect(LinkedList<EffectEnum> effects) {
        if (EffectEnum.isAttack(effects)) {
            getSoundManager().playSound("damage");
        } else if (effects.size() > 1) {
            playSound("resource_up");
        } else if (EffectEnum.isAttack(effects)) {
            playSound("damage");
        } else if (EffectEnum.isResourceUp(effects)) {
            playSound("resource_up");
        } else if (EffectEnum.isResourceDown(effects)) {
            playSound("resource_down");
        } else if (EffectEnum.isTowerOrWallUp(effects)) {
            playSound("tower_up");
        } else {
            playSound("resource_up");
        }
        
    }

    public void playSound(String name) {
        if (soundManager != null) {
            soundManager.playSound(name);
        }
    }

    protected void addExplosionByOwner(LinkedList<EffectEnum> effects , boolean owner) {
        // Nothing is added when sparks are disabled in settings.
        if (GameConstants.getSettings().isSparksEnable()) {
            float h = (Float) GameConstants.getConstant(Constant.RESOURCE_HEIGHT);
            float w = (Float) GameConstants.getConstant(Constant.RESOURCE_WIDTH);
            Integer windowW = (Integer) GameConstants.getConstant(Constant.WIDTH);
            // On windows wider than 450, the static default lifetime in Particle is set to 35; it
            // is not reset in this method.
            if (windowW > 450) {
                Particle.DEFAULT_LIFETIME = 35;
            }
            
            // x positions for resource explosions: rwo is the acting side and rwe the other. With
            // w = 80 and windowW = 480, rwo = 40 and rwe = 440; when owner is false the two swap
            // to 440 and 40.
            int rwo = (int) (w / 2);
            int rwe = (int) (windowW - w / 2);
            if (!owner){
                rwe = (int) (w / 2);
                rwo = (int) (windowW - w / 2);
            }
            
                    // Wall and tower anchor points are swapped the same way, so pow and pot always
                    // refer to the acting side.
                    Point pow = (Point) GameConstants.getConstant(Constant.OWNER_WALL);
                    Point pot = (Point) GameConstants.getConstant(Constant.OWNER_TOWER);
                    Point pew = (Point) GameConstants.getConstant(Constant.ENEMY_WALL);
                    Point pet = (Point) GameConstants.getConstant(Constant.ENEMY_TOWER);
                    if (!owner) {
                        pow = (Point) GameConstants.getConstant(Constant.ENEMY_WALL);
                        pot = (Point) GameConstants.getConstant(Constant.ENEMY_TOWER);
                        pew = (Point) GameConstants.getConstant(Constant.OWNER_WALL);
                        pet = (Point) GameConstants.getConstant(Constant.OWNER_TOWER);
                    }
                    
            // Resource explosions appear only when the current paint helper is not
            // HiResPaintHelper. The wall and tower explosions below appear with either helper.
            if (!(PaintFactory.getPaintHelper() instanceof HiResPaintHelper)) {
                if (EffectEnum.isResourceOwnBrickUp(effects)) {
                    // Rows sit at h / 3 - 15, 2h / 3 - 15 and h - 15; with h = 300 they are 85,
                    // 185 and 285. Green marks a rise and red a fall.
                    Explosion explosion = new Explosion(50, rwo,(int) (h / 3-15), Color.GREEN);
                    explosions.add(explosion);
                }                
                if (EffectEnum.isResourceOwnMagicUp(effects)) {
                    Explosion explosion = new Explosion(50, rwo, (int) (h * 2 / 3-15), Color.GREEN);
                    explosions.add(explosion);
                }
                if (EffectEnum.isResourceOwnZooUp(effects)) {
                    Explosion explosion = new Explosion(50, rwo, (int) (h -15), Color.GREEN);
                    explosions.add(explosion);
                }
                if (EffectEnum.isResourceOwnBrickDown(effects)) {
                    Explosion explosion = new Explosion(50, rwo, (int) (h / 3-15), Color.RED);
                    explosions.add(explosion);
                }
                if (EffectEnum.isResourceOwnMagicDown(effects)) {
                    Explosion explosion = new Explosion(50, rwo, (int) (h * 2 / 3-15), Color.RED);
                    explosions.add(explosion);
                }
                if (EffectEnum.isResourceOwnZooDown(effects)) {
                    Explosion explosion = new Explosion(50, rwo, (int) (h -15), Color.RED);
                    explosions.add(explosion);
                }
                // Same three rows on the other side, using rwe.
                if (EffectEnum.isResourceBrickUp(effects)) {
                    Explosion explosion = new Explosion(50, rwe,(int) (h / 3-15), Color.GREEN);
                    explosions.add(explosion);
                }
                if (EffectEnum.isResourceMagicUp(effects)) {
                    Explosion explosion = new Explosion(50, rwe, (int) (h * 2 / 3-15), Color.GREEN);
                    explosions.add(explosion);
                }
                if (EffectEnum.isResourceZooUp(effects)) {
                    Explosion explosion = new Explosion(50, rwe, (int) (h -15), Color.GREEN);
                    explosions.add(explosion);
                }
                if (EffectEnum.isResourceBrickDown(effects)) {
                    Explosion explosion = new Explosion(50, rwe, (int) (h / 3-15), Color.RED);
                    explosions.add(explosion);
                }
                if (EffectEnum.isResourceMagicDown(effects)) {
                    Explosion explosion = new Explosion(50, rwe, (int) (h * 2 / 3-15), Color.RED);
                    explosions.add(explosion);
                }
                if (EffectEnum.isResourceZooDown(effects)) {
                    Explosion explosion = new Explosion(50, rwe, (int) (h -15), Color.RED);
                    explosions.add(explosion);
                }
            }            
            
            // Wall and tower explosions sit 8 pixels above their anchor point: red for attacks,
            // green for growth.
            if (EffectEnum.isAttackOwnWall(effects)) {
                Explosion explosion = new Explosion(50, pow.x, pow.y - 8, Color.RED);
                explosions.add(explosion);
            }
            if (EffectEnum.isAttackEnemyWall(effects)) {
                Explosion explosion = new Explosion(50, pew.x, pew.y - 8, Color.RED);
                explosions.add(explosion);
            }
            if (EffectEnum.isAttackOwnTower(effects)) {
                Explosion explosion = new Explosion(50, pot.x, pot.y - 8, Color.RED);
                explosions.add(explosion);
            }
            if (EffectEnum.isAttackEnemyTower(effects)) {
                Explosion explosion = new Explosion(50, pet.x, pet.y - 8, Color.RED);
                explosions.add(explosion);
            }
            if (EffectEnum.isGrowOwnWall(effects)) {
                Explosion explosion = new Explosion(50, pow.x, pow.y - 8, Color.GREEN);
                explosions.add(explosion);
            }
            if (EffectEnum.isGrowEnemyWall(effects)) {
                Explosion explosion = new Explosion(50, pew.x, pew.y - 8, Color.GREEN);
                explosions.add(explosion);
            }
            if (EffectEnum.isGrowOwnTower(effects)) {
                Explosion explosion = new Explosion(50, pot.x, pot.y - 8, Color.GREEN);
                explosions.add(explosion);
            }
            if (EffectEnum.isGrowEnemyTower(effects)) {
                Explosion explosion = new Explosion(50, pet.x, pet.y - 8, Color.GREEN);
                explosions.add(explosion);
            }
            
        }
    }
    
    /**
     * Returns the live list, so the caller sees the explosions added here and can remove them.
     */
    public List<Explosion> getExplosions() {
        return explosions;
    }
}
