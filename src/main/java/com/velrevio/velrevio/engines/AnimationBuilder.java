package com.velrevio.velrevio.engines;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe encarregada de criar animações sem códigos imperativos e tudo configurável.
 */
public class AnimationBuilder {

  //Variavel que irá receber todas animações.
  private AnimatorSet animatorSet;
  /**
   * Null until the first addAnimation; reset() sets it back to null after every run.
   */
  private List<Animator> animators;
  /**
   * Defaults to 0, and start() plays nothing unless it is above 0.
   */
  private int duration;

  /**
   * Forwarded the set's start and end events; dropped by reset() after each run.
   */
  List<AnimatorListenerAdapter> listeners;

  public void addListener(AnimatorListenerAdapter listener) {
    if (listeners == null) {
      listeners = new ArrayList<>();
    }
    listeners.add(listener);
  }

  //Permite-nos anular a animação em curso e assim liberar a memória segurada por elas
  public void cancel() {
    // Calling this twice is harmless, since the set is nulled at the end.
    if (animatorSet != null) {
      animatorSet.cancel();
      animatorSet.setTarget(null);
      animatorSet.removeAllListeners();

      for (Animator animator : animatorSet.getChildAnimations()) {
        //Remover todos as classes ouvintes de todas animações.
        animator.removeAllListeners();
        //Cancelar a animação.
        animator.cancel();
        //Passar para nulo a view utilizada para animar.
        animator.setTarget(null);
      }

      animatorSet = null;
    }
  }

  public void reset() {
    if (animators != null) {
      animators.clear();
      animators = null;
    }

    if (listeners != null) {
      listeners.clear();
      listeners = null;
    }
  }

  /**
   * The hardware layer is set when the animator is built, not when it starts, and is only dropped
   * in onAnimationEnd.
   */
  public static Animator createAlphaAnimator(final View view, float param) {

    //ValueAnimator -> Animação que cria um conjunto de valores seguindo uma proximidade do valor final e incrementando os intermediarios
    ValueAnimator alphaAnim = ValueAnimator.ofFloat(view.getAlpha(),param);

    //Usa uma camada de hardware durante a animação; é removida no fim.
    view.setLayerType(View.LAYER_TYPE_HARDWARE,null);

    //AnimatorUpdateListener -> Evento que informa quando os valores animados mudam, incluindo o valor atual
    alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        float progress = (Float) animation.getAnimatedValue();
        view.setAlpha(progress);
      }
    });

    alphaAnim.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        view.setVisibility(View.VISIBLE);
      }

      // The exact comparison only hides the view when the animation ends precisely at 0.
      @Override public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        view.setLayerType(View.LAYER_TYPE_NONE, null);

        //Ao final da animação, caso o alpha for 0.0F será colocado a visilidade para gone.
        if (view.getAlpha() == 0.0f) {
          view.setVisibility(View.GONE);
        } else {
          view.setVisibility(View.VISIBLE);
        }
      }

    });

    return alphaAnim;
  }

  /**
   * The view's alpha is not changed here. Only the last animated value is kept, and at the end it
   * decides between GONE and VISIBLE.
   */
  public static Animator createAlphaOpaqueAnimator(final View view, float param) {
    final float[] progress = new float[1];

    ValueAnimator alphaAnim = ValueAnimator.ofFloat(view.getAlpha(),param);
    view.setLayerType(View.LAYER_TYPE_HARDWARE,null);
    alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        progress[0] = (Float) animation.getAnimatedValue();
      }
    });
    alphaAnim.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        view.setVisibility(View.VISIBLE);
      }

      @Override public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        view.setLayerType(View.LAYER_TYPE_NONE, null);

        //Ao final da animação, caso o último valor animado for 0.0F será colocado a visilidade para gone.
        if (progress[0] == 0.0f) {
          view.setVisibility(View.GONE);
        } else {
          view.setVisibility(View.VISIBLE);
        }
      }
    });

    return alphaAnim;
  }

  private Animator createAlphaStaticAnimator(final View view, float param) {
    ValueAnimator alphaAnim = ValueAnimator.ofFloat(view.getAlpha(),param);
    view.setLayerType(View.LAYER_TYPE_HARDWARE,null);
    alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        float progress = (Float) animation.getAnimatedValue();
        view.setAlpha(progress);
      }
    });
    alphaAnim.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        view.setLayerType(View.LAYER_TYPE_NONE, null);
      }
    });
    return alphaAnim;
  }

  /**
   * Starts from the measured height, so the view must have been measured and must have layout
   * params.
   */
  public static Animator createHeightAnimator(final View view, final int height) {

    //Realiza a animação, utilizando valores inteiros
    ValueAnimator heightAnim = ValueAnimator.ofInt(view.getMeasuredHeight(),height);
    view.setLayerType(View.LAYER_TYPE_HARDWARE,null);
    heightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        int val = (Integer) animation.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = val;
        view.requestLayout();
      }
    });
    heightAnim.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        view.setLayerType(View.LAYER_TYPE_NONE, null);
        // Forces the exact target height after the last integer frame.
        view.getLayoutParams().height = height;
        view.requestLayout();
      }
    });
    return heightAnim;
  }

  /**
   * Throws ClassCastException unless the parent gives RelativeLayout params. The same params
   * object is changed in place on every frame.
   */
  private Animator createMarginBottomAnimator(final View view, final int margin) {
    final RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) view.getLayoutParams());
    ValueAnimator marginBottomAnimator = ValueAnimator.ofInt(layoutParams.bottomMargin, margin);
    view.setLayerType(View.LAYER_TYPE_HARDWARE,null);
    marginBottomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        int val = (Integer) animation.getAnimatedValue();
        layoutParams.bottomMargin = val;
        view.setLayoutParams(layoutParams);
        view.requestLayout();
      }
    });
    marginBottomAnimator.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        view.setLayerType(View.LAYER_TYPE_NONE, null);
      }
    });
    return marginBottomAnimator;
  }

  /**
   * Takes one or two angles, with the second acting as an intermediate key value.
   */
  private Animator createRotateAnimator(final View view, float... angles) {
    ValueAnimator rotateAnimator = null;

    if (angles.length == 1) {
      rotateAnimator = ValueAnimator.ofFloat(view.getRotation(), angles[0]);
    } else if (angles.length == 2) {
      rotateAnimator = ValueAnimator.ofFloat(view.getRotation(), angles[0], angles[1]);
    }

    view.setLayerType(View.LAYER_TYPE_HARDWARE,null);
    rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        float val = (Float) animation.getAnimatedValue();
        view.setRotation(val);
      }
    });
    return rotateAnimator;
  }

  public void release() {
    //Cancela todas as animações
    cancel();
    //Realiza uma limpeza em todos os registros de animações
    reset();
  }

  //Adiciona uma animação do tipo indicado para a view
  public void addAnimation(AnimationType animationType, View view, float... params) {
    // A null view is ignored. Otherwise params needs at least one value.
    if (view != null) {
      if (animators == null) {
        animators = new ArrayList<>();
      }

      switch (animationType) {

        case ALPHA_OPAQUE:
          // The target alpha is passed as given. The full params array then goes to the
          // rotation.
          animators.add(createAlphaOpaqueAnimator(view, params[0]));
          //ALPHA_OPAQUE também adiciona uma animação de rotação
          animators.add(createRotateAnimator(view, params));
          break;
        case ALPHA:
          animators.add(createAlphaAnimator(view, params[0]));
          break;
        case ALPHA_STATIC:
          animators.add(createAlphaStaticAnimator(view, params[0]));
          break;
        case HEIGHT:
          animators.add(createHeightAnimator(view, (int) params[0]));
          break;
        case MARGIN_BOTTOM:
          animators.add(createMarginBottomAnimator(view, (int) params[0]));
          break;
        case ROTATE:
          animators.add(createRotateAnimator(view, params));
          break;
      }
    }
  }

  /**
   * cancel() always leaves animatorSet null, so a new set is built on every start.
   */
  public void start() {
    cancel();

    //Primeiramente verificamos se o valor é nulo
    if (animatorSet == null) {
      animatorSet = new AnimatorSet();
    }

    //Caso a variavel tenha as animações carregadas, e existe uma duração para a utilização das animações, seguiremos para a chamada da classe abaixo
    if (animators != null && duration > 0) {
      //Repassa os eventos do conjunto de animações aos ouvintes registados
      // This run keeps its own listeners, and the lists are handed over before it starts, so a
      // later start() that cancels this run clears nothing added for the next one.
      final List<AnimatorListenerAdapter> runListeners = listeners;
      animatorSet.addListener(new AnimatorListenerAdapter() {
        @Override public void onAnimationStart(Animator animation) {
          super.onAnimationStart(animation);
          if (runListeners != null) {
            for (AnimatorListenerAdapter l : runListeners) {
              l.onAnimationStart(animation);
            }
          }
        }

        @Override public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          if (runListeners != null) {
            for (AnimatorListenerAdapter l : runListeners) {
              l.onAnimationEnd(animation);
            }
          }
        }
      });
      // All children play together with one shared linear timing and duration.
      animatorSet.setInterpolator(new LinearInterpolator());
      animatorSet.playTogether(animators);
      animatorSet.setDuration(this.duration);
      animators = null;
      listeners = null;
      animatorSet.start();
    }
  }

  //Define a duração das animações.
  public void setDuration(int duration) {
    this.duration = duration;
  }
}
