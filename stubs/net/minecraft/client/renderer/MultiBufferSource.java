// Stand-in for Minecraft's MultiBufferSource: hands out vertex sinks that only count vertices.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike Minecraft's buffers, these sinks only count addVertex calls per render-type name and drop
 * all other vertex data.
 */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        /** Vertices received per render type since the last endBatch. */
        public final Map<String, Integer> vertices = new LinkedHashMap<>();
        public int batches;

        @Override
        public VertexConsumer getBuffer(RenderType type) { return new Sink(this, type.toString()); }

        public void endBatch() { batches++; }
    }

    record Sink(BufferSource owner, String key) implements VertexConsumer {
        public VertexConsumer addVertex(float x, float y, float z) { owner.vertices.merge(key, 1, Integer::sum); return this; }
        public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
        public VertexConsumer setUv(float u, float v) { return this; }
        public VertexConsumer setOverlay(int overlay) { return this; }
        public VertexConsumer setLight(int light) { return this; }
        public VertexConsumer setNormal(float x, float y, float z) { return this; }
    }
}
