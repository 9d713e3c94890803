package cc.meltavik.modernhud.client;

/**
 * Animador com easing e suavização de target (interpolação para posição alvo).
 * Interpola entre valores com curvas de animação suaves, preservando momentum
 * quando target muda durante animação ativa.
 */
public final class EasedAnimator {
    public enum Easing {
        LINEAR,
        CUBIC_OUT,      // Rápido no início, desacelera no fim
        QUINTIC_OUT     // Desaceleração mais acentuada que cubic
    }

    private final float durationMs;
    private final Easing easing;

    private float startValue;
    private float targetValue;
    private float currentValue;
    private long startTimeMs;
    private boolean initialized;

    /**
     * Cria um animador com duração e easing especificados.
     *
     * @param durationMs tempo em milissegundos para completar a transição
     * @param easing tipo de curva de easing
     */
    public EasedAnimator(float durationMs, Easing easing) {
        // A minimum of 1 ms keeps the division in update() away from zero.
        this.durationMs = Math.max(1, durationMs);
        this.easing = easing;
    }

    /**
     * Inicia a animação em um valor específico, sem transição.
     */
    public void snapTo(float value) {
        this.startValue = value;
        this.targetValue = value;
        this.currentValue = value;
        this.initialized = true;
    }

    /**
     * Muda o target da animação. Se ainda não está inicializado, inicia nesse valor.
     * Preserva momentum: se target muda no meio da animação, a nova animação começa
     * do currentValue em direção ao novo target.
     */
    public void setTarget(float newTarget) {
        if (!initialized) {
            snapTo(newTarget);
            return;
        }

        // Exact float equality. Re-setting the same target does not restart the clock.
        if (newTarget == targetValue) {
            return; // No change needed
        }

        // Update start point to current interpolated value (preserve momentum)
        this.startValue = this.currentValue;
        // The new leg starts from currentValue, which only update() advances. Call update() each
        // frame or the start lags.
        this.targetValue = newTarget;
        // Each call to setTarget() restarts the clock, so the new leg runs for the full duration.
        this.startTimeMs = System.currentTimeMillis();
    }

    /**
     * Atualiza o valor interpolado baseado em tempo decorrido.
     * Deve ser chamado a cada frame de renderização.
     */
    public float update() {
        // Before any snapTo or setTarget call, this returns the default 0.
        if (!initialized) {
            return currentValue;
        }

        long now = System.currentTimeMillis();
        long elapsedMs = now - startTimeMs;

        // Assigning the exact target here is what lets isAnimating() turn false.
        if (elapsedMs >= (long) durationMs) {
            this.currentValue = targetValue;
            return currentValue;
        }

        // Normalize to 0-1 and apply easing curve
        float t = Math.max(0f, (float) elapsedMs / durationMs);
        // t stays below 1 here, because elapsed ≥ duration returned above.
        float eased = applyEasing(t);

        // Interpolate from startValue to targetValue
        this.currentValue = startValue + (targetValue - startValue) * eased;
        return currentValue;
    }

    public float getCurrentValue() {
        return currentValue;
    }

    public float getTargetValue() {
        return targetValue;
    }

    public boolean isAnimating() {
        // This stays true until update() has written the exact target. It never turns false
        // without update() calls.
        return initialized && (currentValue != targetValue);
    }

    private float applyEasing(float t) {
        return switch (easing) {
            case LINEAR -> t;
            // At t = 0.5, CUBIC_OUT gives 0.875 and QUINTIC_OUT gives 0.96875.
            case CUBIC_OUT -> 1.0f - (1.0f - t) * (1.0f - t) * (1.0f - t);
            case QUINTIC_OUT -> {
                // Smoother than cubic
                float inv = 1.0f - t;
                yield 1.0f - inv * inv * inv * inv * inv;
            }
        };
    }
}
