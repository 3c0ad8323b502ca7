/*
 * Talks to a pinpad over a UsbConnection opened in the constructor. enviaComando writes raw bytes,
 * and recebeResposta polls for a fixed time window; unless the model is External, it then splits
 * what arrived into pieces with validateMessage. Notification frames start with SYN, end with ETB
 * plus two bytes, and carry a three-character tag. NTM, pMN, pLD and pGP frames go through
 * checkNotification to notify methods, which call the shared PPCompListener and, for menus, send a
 * reply. Other frames and lone control bytes are copied to the caller's buffer, while a frame cut
 * off at the end of a read is kept and prepended to the next read.
 */
package br.com.talrezo.ppcompandroid;

import br.com.talrezo.bibliotecapinpad.AcessoDiretoPinpad;
import br.com.talrezo.bibliotecapinpad.InterfaceUsuarioPinpad;
import br.com.talrezo.bibliotecapinpad.TecladoPINVirtual;
import br.com.talrezo.ppcompandroid.usb.UsbConnection;
import br.com.talrezo.ppcompandroid.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class DeviceExternalPinpad extends AcessoDiretoPinpad {
    private enum TipoMensagem {
        DISPLAY,
        GETPIN,
        MENU,
        LED,
        GERAL
    }

    /**
     * Result of one validateMessage step. resp holds the bytes to forward: null for a handled
     * notification, or the unfinished frame so far. remainingData says bytes remain after
     * lastPosition, and messageCompleted is false only when the scan ended inside an unfinished
     * frame.
     */
    private class ParsedResp {
        public byte[] resp;
        public boolean forwardMessage;
        public boolean remainingData;
        public boolean messageCompleted;
        public int lastPosition;
        ParsedResp(byte[] parsedResp, boolean forwardMessage, boolean remainingData,
                   boolean messageCompleted, int lastPosition){
            this.resp = parsedResp;
            this.forwardMessage = forwardMessage;
            this.remainingData = remainingData;
            this.messageCompleted = messageCompleted;
            this.lastPosition = lastPosition;
        }
    }
    private PPCompAndroid.IPPCompListener ippCompListener;
    private UsbConnection usb;
    /**
     * messageNotSent and partialMessage carry an unfinished frame from one recebeResposta call to
     * the next; both are cleared when a read brings no bytes.
     */
    private boolean messageNotSent = false;
    private byte[] partialMessage = null;
    private int lastPosition;

    private byte[] byteArrayCat(byte[] arr1, byte[] arr2) {
        ByteArrayOutputStream arr4 = new ByteArrayOutputStream();
        try {
            arr4.write(arr1);
            arr4.write(arr2);
        } catch (IOException e) {
            //Imposible
        }
        return arr4.toByteArray();
    }

    public DeviceExternalPinpad(InterfaceUsuarioPinpad interfaceUsuarioPinpad) {
        super(interfaceUsuarioPinpad);

        PPCompListener.getInstance().setInterfacePinpad(interfaceUsuarioPinpad);
        ippCompListener = PPCompListener.getInstance();
        usb = new UsbConnection();
        usb.connect();
    }

    /**
     * The second argument is ignored and the result is always 0. The method is synchronized on
     * this, so a menu reply sent during parsing and a caller's command are written one at a time.
     */
    public int enviaComando(byte[] bytes, int i) {
        synchronized (this) {
            usb.send(bytes);
            return 0;
        }
    }

    public int recebeResposta(byte[] bytes, long l) {
        byte[] buf = new byte[4096];
        int dst = 0;

        long startTime = System.currentTimeMillis();

        // Lê usb
        do {
            // continue in a do-while jumps to the condition, so polling goes on until l
            // milliseconds have passed even after data arrives; null or empty reads are skipped.
            byte[] readv = usb.recvnonblocking();
            if (null == readv || 0 >= readv.length) {
                continue;
            } else {
                // buf doubles, or grows to the exact size needed, whenever a chunk would overflow
                // it, so nothing read here is cut.
                if (dst + readv.length > buf.length) {
                    buf = Arrays.copyOf(buf, Math.max(buf.length * 2, dst + readv.length));
                }
                System.arraycopy(readv, 0, buf, dst, readv.length);
                dst += readv.length;
            }

        } while ((System.currentTimeMillis() - startTime) <= l);


        //Se estamos numa linha externa, não ouvir mensagens

        Content.PinpadType type = Content.getPinpadType();
        if (type == Content.PinpadType.External) {
            // External models get the raw bytes with no frame parsing, cut to the length of bytes;
            // anything beyond that is dropped.
            int copied = Math.min(dst, bytes.length);
            if (copied > 0) {
                System.arraycopy(buf, 0, bytes, 0, copied);
            }
            return copied;
        }


        // last is where the next validateMessage step starts; each step consumes one frame or one
        // control byte and returns lastPosition just past it.
        int last = 0;
        if (dst > 0){
            ParsedResp parsedResp;
            int readToSDK = 0;
            do {
                if (messageNotSent) {
                    // Prepends the saved partial frame and restarts at index 0; for example, a
                    // 5-byte partial plus 12 new bytes gives a 17-byte buf with dst 17.
                    buf = byteArrayCat(partialMessage, Arrays.copyOf(buf, dst));
                    dst += partialMessage.length;
                    last = 0;
                    messageNotSent = false;
                }
                parsedResp = validateMessage(buf, last, dst);
                last = parsedResp.lastPosition;

                /*
                 * Verifica se a mensagem foi completada
                 */
                //Envia o conteúdo para o sdk
                if (!parsedResp.messageCompleted) {
                    // The data ended inside a frame: it is saved and only what was already
                    // forwarded is returned, so the frame is finished with the next call's bytes.
                    messageNotSent = true;
                    partialMessage = parsedResp.resp;
                    lastPosition = parsedResp.lastPosition;
                    return readToSDK;
                }
                /*
                 * Verifica se a mensagem deve ser encaminhada ao SDK
                 */
                if (parsedResp.forwardMessage) {
                    messageNotSent = false;
                    // Pieces are appended after earlier ones and cut to the room left in bytes, so
                    // the return value never exceeds bytes.length.
                    int toCopy = Math.min(parsedResp.resp.length, bytes.length - readToSDK);
                    if (toCopy > 0) {
                        System.arraycopy(parsedResp.resp, 0, bytes, readToSDK, toCopy);
                        readToSDK += toCopy;
                    }
                }
            }
            while (parsedResp.remainingData);

            return readToSDK;
        } else {
            // With no new bytes, any saved partial frame is dropped and the next read starts
            // parsing afresh.
            messageNotSent = false;
            partialMessage = null;
            return 0;
        }
    }

    public boolean InformaTecladoPINVirtual(TecladoPINVirtual tecladoPINVirtual) {
        return PPCompPAXDev.getInstance().informaTecladoPINVirtual(tecladoPINVirtual);
    }

    private void notifyMessage(String message) {
        // Expects the tag in chars 0-2, a three-digit status at 3-5, a three-digit length at 6-8,
        // then the text; for example, NTM000005HELLO sends HELLO to the listener as a Display
        // message.
        if (message.length() < 9) {
            return;
        }
        String cmd = message.substring(3, 6);
        int status = Integer.parseInt(cmd);

        if (status != 0) {
            return;
        }

        String mensagem = null;
        int len = Integer.parseInt(message.substring(6, 9));
        if (len < 0 || 9 + len > message.length()) {
            return;
        }
        mensagem = message.substring(9, 9 + len);
        ippCompListener.message(mensagem, PPCompAndroid.MessageType.Display);
    }

    private void notifyMenu(String message) {
        // Layout: status at 3-5, selected option at 6-8, a two-digit item count at 9-10, then
        // items of exactly 16 characters each; a count of 02 needs at least 43 characters.
        if (message.length() < 11) {
            return;
        }
        String cmd = message.substring(3, 6);
        int status = Integer.parseInt(cmd);

        if (status != 0) {
            return;
        }

        int optionSelected;
        String mensagem = "";
        String[] items = null;
        String cmd2 = message.substring(6, 9);
        optionSelected = Integer.parseInt(cmd2);
        cmd = message.substring(9, 11);
        int len = Integer.parseInt(cmd);
        if (len < 0 || 11 + len * 16 > message.length()) {
            return;
        }
        items = new String[len];
        for (int i = 0; i < len; i++) {
            cmd = message.substring(11 + i * 16, 11 + i * 16 + 16);
            items[i] = cmd;
        }
        int event = ippCompListener.menu(mensagem, items, 0);
        // The listener's answer is read as a 1-based choice and sent back zero-based in two
        // digits. For example, 3 sends pMN00002 wrapped by Util.addProtocol, and any value outside
        // 1 to 100 sends the CAN byte.
        if (event > 0 && event <= 100) {
            String sendBuf = String.format("pMN000%02d", event - 1);
            enviaComando(Util.addProtocol(sendBuf.getBytes()), 0);
        } else {
            // CAN
            enviaComando(new byte[]{24}, 0);
        }
        return;
    }

    private void notifyLed(String message) {
        if (message.length() < 11) {
            return;
        }
        String cmd = message.substring(3, 6);
        int status = Integer.parseInt(cmd);

        if (status != 0) {
            return;
        }
        String c;
        int ledState = 0;
        // Char 6 is a single digit. Chars 7-10 are four flags mapped left to right onto bits 0x08,
        // 0x04, 0x02 and 0x01, so 1010 gives 0x0A.
        c = message.substring(6, 7);
        int time = Integer.parseInt(c);
        c = message.substring(7, 11);
        int ci = 0x08;
        for (int i = 0; i < 4; i++) {
            if (c.charAt(i) == '1') {
                ledState = ledState | ci;
            }
            ci = ci >> 1;
        }
        ippCompListener.ledCallback((byte) ledState);
    }

    private void notifyGetPin(String message) {
        if (message.length() < 8) {
            return;
        }
        String cmd = message.substring(3, 6);
        int status = Integer.parseInt(cmd);

        if (status != 0) {
            return;
        }

        // Chars 6-7 give the PIN length; the listener receives that count with an empty string,
        // never any digits.
        int size = Integer.parseInt(message.substring(6, 8));
        String pin = "";
        ippCompListener.pindata(pin, size);
    }

    private void checkNotification(TipoMensagem tipoMensagem, String fullMessage) {
        try {
            // At most one notify method runs per frame. GERAL frames never reach here, because
            // validateMessage forwards them instead.
            if (tipoMensagem == TipoMensagem.DISPLAY) {
                notifyMessage(fullMessage);
            }

            if (tipoMensagem == TipoMensagem.GETPIN) {
                notifyGetPin(fullMessage);
            }

            if (tipoMensagem == TipoMensagem.MENU) {
                notifyMenu(fullMessage);
            }

            if (tipoMensagem == TipoMensagem.LED) {
                notifyLed(fullMessage);
            }
        } catch (NumberFormatException e) {
            // Notificação malformada: ignorada
        }
    }

    /**
     * Scans message from fromPosition up to len and stops after one piece: a finished frame, a
     * lone control byte, or the end of the data.
     */
    private ParsedResp validateMessage(byte[] message,int fromPosition, int len) {
        /*
         * Identifica mensagens de notificação
         * <SYN> :::::::::... <ETB> + 2 bytes
         * <SYN> = 0x16
         * <ETB> = 0x17
         */

        Boolean startedNotification = false;
        Boolean endedNotification = false;

        // Large enough for every byte the scan can store, since at most len - fromPosition bytes
        // are copied.
        byte[] returnMessage = new byte[Math.max(4096, len - fromPosition + 1)];
        int index = 0;
        int messageSize = 0;
        TipoMensagem tipoMensagem = TipoMensagem.GERAL;;
        Boolean messageTypeDefined = false;


        for (int i = fromPosition; i < len; i++) {

            // After ETB, the next two bytes are taken whatever their value, and the frame is
            // finished on the second one.
            if (endedNotification) {
                messageSize++;
                returnMessage[index++] = message[i];
                if (messageSize == 2) {
                    startedNotification = false;
                    endedNotification = false;
                    if (tipoMensagem == TipoMensagem.GERAL) {
                        byte[] notification = new byte[index];
                        System.arraycopy(returnMessage, 0, notification,0, index);
                        return new ParsedResp(
                                notification, true, i < len - 1, true, i + 1
                        );
                    }
                    // Strips the leading SYN and the ETB plus two trailing bytes, leaving the tag
                    // and payload for the notify methods.
                    byte[] fullMessage = Arrays.copyOfRange(returnMessage, 1, index - 3);
                    checkNotification(tipoMensagem, new String(fullMessage, StandardCharsets.ISO_8859_1));
                    return new ParsedResp(
                            null, false, i < len - 1, true, i + 1
                    );
                }
            } else if (message[i] == 0x16) {
                // A SYN starts a frame anew, discarding anything collected since an earlier SYN.
                startedNotification = true;
                returnMessage[0] = message[i];
                index = 1;
            } else if (message[i] == 0x17) {
                // An ETB outside a frame is dropped.
                if (startedNotification) {
                    endedNotification = true;
                    returnMessage[index++] = message[i];
                }
            } else if (message[i] < 0x20){
                // Any other byte below 0x20, inside or outside a frame, is returned alone to be
                // forwarded, and a frame in progress is abandoned with it.
                return new ParsedResp(
                        Arrays.copyOfRange(message, i, i + 1), true, i < len - 1, true, i + 1
                );
            } else if (startedNotification) {
                // Bytes of 0x20 or more are stored only inside a frame; those seen before any SYN
                // are skipped.
                System.arraycopy(message, i, returnMessage, index, 1);
                index++;

                // Once SYN plus three characters are held, the tag is read a single time; unknown
                // tags stay GERAL and the whole frame is later forwarded.
                if (index >= 4 && !messageTypeDefined) {
                    String fullMessage = new String(Arrays.copyOfRange(returnMessage, 1, 4), StandardCharsets.ISO_8859_1);
                    tipoMensagem = TipoMensagem.GERAL;
                    messageTypeDefined = true;
                    if (fullMessage.equals("pMN")) {
                        tipoMensagem = TipoMensagem.MENU;
                    }

                    if (fullMessage.equals("pLD")) {
                        tipoMensagem = TipoMensagem.LED;
                    }

                    if (fullMessage.equals("pGP")) {
                        tipoMensagem = TipoMensagem.GETPIN;
                    }
                    if (fullMessage.equals("NTM")) {
                        tipoMensagem = TipoMensagem.DISPLAY;
                    }
                }

            }
        }

        // Reaching the end without a finished frame returns the bytes collected since SYN, or
        // none, marked incomplete so the caller keeps them for the next read.
        byte[] notification = new byte[index];
        System.arraycopy(returnMessage, 0, notification,0, index);
        return new ParsedResp(notification, true, false, false, 0);
    }
}
