package br.org.welmeno.nhs.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

/**
 * Drains one stream of a child process to System.out on its own thread, so the child does not
 * stall on a full pipe.
 */
class ProcessStreamReader extends Thread {

    private InputStream inputStream;

    private volatile boolean running = true;

    public ProcessStreamReader(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    @Override
    public void run() {
        try {
            ReadableByteChannel inputChannel =
                Channels.newChannel(this.inputStream);
            while (this.running || this.inputStream.available() > 0) {
                // The zero-length read gives 0 even at the end of the stream, where available() is
                // 0 too, so after the child's last output the loop polls until end(), which
                // ProcessWrapper.waitFor calls once the child has exited.
                ByteBuffer buf = ByteBuffer.allocateDirect(0);
                int rdSize = inputChannel.read(buf);
                if (rdSize == -1) {
                    break;
                } else if (this.inputStream.available() == 0) {
                        try{
                            sleep(100L);
                        } catch (InterruptedException e) {
                        }
                        continue;
                }
                buf = ByteBuffer.allocateDirect(1024);
                rdSize = inputChannel.read(buf);
                if (rdSize == -1) {
                    break;
                } else if (rdSize == 0) {
                    try {
                        sleep(100L);
                    } catch (InterruptedException e) {
                    }
                    continue;
                }

                byte[] array = new byte[rdSize];
                for (int i = 0; i < rdSize; i++) {
                    array[i] = buf.get(i);
                }
                // Each chunk is decoded on its own with the default charset, so a multi-byte
                // character split across two chunks may print garbled.
                System.out.print(new String(array));
            }

        } catch (IOException e) {
        }

        // The stream is closed however the loop exits, whether by end(), EOF or an IOException.
        try {
            this.inputStream.close();
        } catch (IOException e) {
        }
    }

    /**
     * The loop ends once nothing is left to read, so output already in the stream is printed.
     */
    public void end() {
        this.running = false;
    }
}
