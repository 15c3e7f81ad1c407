// Stand-in for Minecraft's MultiBufferSource: hands out one builder per render type and draws them on endBatch.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SequencedMap;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    static BufferSource immediate(ByteBufferBuilder sharedBuffer) {
        return immediateWithBuffers(new LinkedHashMap<>(), sharedBuffer);
    }

    static BufferSource immediateWithBuffers(SequencedMap<RenderType, ByteBufferBuilder> fixedBuffers,
            ByteBufferBuilder sharedBuffer) {
        return new BufferSource(sharedBuffer, fixedBuffers);
    }

    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        protected final ByteBufferBuilder sharedBuffer;
        protected final SequencedMap<RenderType, ByteBufferBuilder> fixedBuffers;
        protected final Map<RenderType, BufferBuilder> startedBuilders = new HashMap<>();
        protected RenderType lastSharedType;

        protected BufferSource(ByteBufferBuilder sharedBuffer, SequencedMap<RenderType, ByteBufferBuilder> fixedBuffers) {
            this.sharedBuffer = sharedBuffer;
            this.fixedBuffers = fixedBuffers;
        }

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            BufferBuilder builder = startedBuilders.get(renderType);
            if (builder != null && !renderType.canConsolidateConsecutiveGeometry()) {
                endBatch(renderType, builder);
                builder = null;
            }
            if (builder != null) {
                return builder;
            }
            ByteBufferBuilder memory = fixedBuffers.get(renderType);
            if (memory == null) {
                // Only one shared-buffer batch is open at a time.
                if (lastSharedType != null) {
                    endBatch(lastSharedType);
                }
                memory = sharedBuffer;
                lastSharedType = renderType;
            }
            builder = new BufferBuilder(memory, renderType.mode(), renderType.format());
            startedBuilders.put(renderType, builder);
            return builder;
        }

        public void endLastBatch() {
            if (lastSharedType != null) {
                endBatch(lastSharedType);
                lastSharedType = null;
            }
        }

        public void endBatch() {
            endLastBatch();
            for (RenderType type : List.copyOf(fixedBuffers.keySet())) {
                endBatch(type);
            }
            for (RenderType type : List.copyOf(startedBuilders.keySet())) {
                endBatch(type);
            }
        }

        public void endBatch(RenderType renderType) {
            BufferBuilder builder = startedBuilders.remove(renderType);
            if (builder != null) {
                endBatch(renderType, builder);
            }
        }

        private void endBatch(RenderType renderType, BufferBuilder builder) {
            startedBuilders.remove(renderType);
            if (renderType.equals(lastSharedType)) {
                lastSharedType = null;
            }
            // Unlike Minecraft, which first sorts the quads of a type whose sortOnUpload is true
            // by the current vertex sorting, this stub draws every mesh unsorted.
            MeshData mesh = builder.build();
            if (mesh != null) {
                renderType.draw(mesh);
            }
        }
    }
}
