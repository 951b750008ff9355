/*
 * Reads and writes CRLF-terminated text lines over a SocketChannel. Bytes of an unfinished line
 * stay in the inputBuffer field between calls. That lets readLineNonBlock assemble one line over
 * several calls, and readLineBlock repeats it with growing sleeps until a line arrives or its time
 * limit runs out. writeLine appends the CRLF that the readers look for.
 */
package br.org.welmeno.nhs.common.util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NIOSocketUtil{

    private Logger logger = LoggerFactory.getLogger(NIOSocketUtil.class);

    private SocketChannel socket;
    private ByteBuffer inputBuffer = ByteBuffer.allocate(128);

    public NIOSocketUtil(SocketChannel socket) {
        this.socket = socket;
    }

    /**
     * Polls finishConnect every 100 ms until it reports a connection or the slept time passes
     * timeout. With timeout 250 it sleeps at 0, 100 and 200 and stops at 300, so it makes four
     * checks.
     */
    public boolean waitFinishConnection(long timeout) throws IOException {
        boolean connected = this.socket.finishConnect();
        long time = 0;
        while (!connected && time <=  timeout) {
            try{Thread.sleep(100L);}catch (Exception e){}
            time += 100;
            connected = this.socket.finishConnect();
        }
        return connected;
    }

    public String readLineNonBlock() throws IOException{
        String line = null;
        // Reading one byte at a time lets the loop stop exactly at the CRLF, so no byte of the
        // next line is consumed.
        ByteBuffer buffer = ByteBuffer.allocate(1);
        String str;
        int len;
        do {
            buffer.clear();
            len = this.socket.read(buffer);
            // -1 means the peer closed the stream. 0 means no byte is ready yet, so null is
            // returned and the partial line stays in inputBuffer.
            if (len == -1) {
                throw new IOException("End of file.");
            } else if (len == 0) {
                return line;
            } else {
                // A full buffer grows by 128 bytes: the 129th byte goes into a new 256-byte buffer
                // that holds the 128 copied bytes.
                if (this.inputBuffer.remaining() == 0) {
                    ByteBuffer newInput =
                        ByteBuffer.allocate(this.inputBuffer.capacity() + 128);
                    this.inputBuffer.flip();
                    newInput.put(this.inputBuffer);
                    this.inputBuffer = newInput;
                }
                buffer.flip();
                this.inputBuffer.put(buffer);
                str = new String(this.inputBuffer.array(), 0, this.inputBuffer
                    .position());
            }
        } while (!str.endsWith("\r\n"));

        // Removes every CR and LF, not only the ending ones, then clears the buffer for the next
        // line.
        line = str.replace("\r", "").replace("\n", "");
        this.inputBuffer.clear();
        return line;
    }

    /**
     * Retries readLineNonBlock with sleeps of 50, 150 and then 450 ms, capped so the total wait is
     * exactly 3 minutes. Returns null if no line arrives by then, or at once on an interrupt,
     * with the thread's interrupt flag set again.
     */
    public String readLineBlock() throws IOException {
        String line = null;
        long sleepTime = Environment.SOCKET_FIRST_SLEEP;
        long totalSleepTime = 0;
        // The read runs before the time check, so one more attempt follows the last sleep before
        // null is returned.
        while ((line = readLineNonBlock()) == null
            && totalSleepTime < Environment.SOCKET_TOTAL_TIMEOUT) {
            if (totalSleepTime + sleepTime >= Environment.SOCKET_TOTAL_TIMEOUT) {
                sleepTime = Environment.SOCKET_TOTAL_TIMEOUT - totalSleepTime;
            }

            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                logger.warn("Thread interrupted", e);
                Thread.currentThread().interrupt();
                totalSleepTime = Environment.SOCKET_TOTAL_TIMEOUT;
            }

            totalSleepTime += sleepTime;
            sleepTime = Math.min(sleepTime * 3, 450L);
        }

        return line;
    }

    public void writeLine(String line) throws IOException {
        line += "\r\n";
        byte[] bytes = line.getBytes();
        ByteBuffer buffer = ByteBuffer.allocate(bytes.length);
        buffer.clear();
        buffer.put(bytes);
        buffer.flip();
        // A non-blocking write may take only part of the buffer, so it repeats until every byte is
        // sent.
        while (buffer.hasRemaining()) {
            this.socket.write(buffer);
        }
    }
}
