package br.com.ralvelio.a900.internal.message;

import android.content.Context;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.regex.Pattern;

public class ALEMessage
{
    private static final short MESSAGE_TYPE_LENGTH = 1;
    private static final short MESSAGE_FIELD_LENGTH = 4;
    private static final short FIELD_NUM_LENGTH = 1;
    /**
     * Computed once, when the class is loaded, from the mapping's field count.
     */
    private static final short FIELD_MAP_MAX_LENGTH = (short) (FieldMasks.getFieldMax() / 8);

    private static Pattern regex_hexadecimal = Pattern.compile("^[a-fA-F0-9]+$");
    private static Pattern regex_A = Pattern.compile("^[a-zA-Z]+$");
    private static Pattern regex_N = Pattern.compile("^[0-9]+$");
    private static Pattern regex_AN = Pattern.compile("^[a-zA-z0-9]+$");
    private static Pattern regex_ANS = Pattern.compile("^[a-zA-z0-9\\s]+$");

    private static byte[] fieldMapReset = {0, 0, 0, 0, 0, 0, 0, 0,
                                           0, 0, 0, 0, 0, 0, 0, 0,
                                           0, 0, 0x00, 0, 0, 0, 0, 0};


    private Context context = null;
    private int messageLength = 0;
    private int messagePointer = 0;
    private byte[] fieldNumByte = null;
    private byte[] messageType = null;
    private byte[] fieldMap = null;
    private byte[] newMessage = null;
    private SkeletonFields[] field = null;
    private ByteBuffer bb32bits = null;

    public ALEMessage(final Context context) throws Exception
    {
        this.context = context;
        messagePointer = 0;
        messageLength = 0;

        // Inicializa o mapeamento da estrutura
        FieldMasks.getInstance(context);

        // Criando todos os objetos de campos desta mensagem, de acordo com o mapeamento
        // obtido en fieldLayout
        field = new SkeletonFields[FieldMasks.getFieldMax()];
        // Field numbers are 1-based, so field number n lives in slot n - 1 throughout the class.
        for (int i = 0; i < FieldMasks.getFieldMax(); i++) {
            field[i] = new SkeletonFields(context);
        }
    }

    //
    // Aloca o map.
    //
    private void allocFieldMap() throws ValidationException
    {
        // Allocating twice throws, so callers check for null first.
        if (this.fieldMap != null) {
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_field_map_is_already_allocated));
        }
        // The map has one byte more than fieldMax / 8; for example, fieldMax 100 gives 12 + 1
        // bytes, enough for field 100 at index 12.
        this.fieldMap = new byte[FIELD_MAP_MAX_LENGTH + 1];
    }

    private void allocMessageType() throws ValidationException
    {
        if (this.messageType != null) {
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_message_type_is_already_allocated));
        }

        this.messageType = new byte[ALEMessage.MESSAGE_TYPE_LENGTH];
    }

    //
    // Verifica o tamanho de um campo específico da mensagem de acordo com o seu tipo
    // de dados.
    // Campos de longas do tipo FIXED devem ter o tamanho extamente de acordo com o informado.
    // Todos os demais tipos de dados não possuem restrições quanto ao tamanho padrão.
    //
    private void checkFieldLength(final int fieldNum) throws Exception
    {
        boolean error = false;

        // Verifica o tamanho do campo dependendo do seu tipo de dados
        switch(FieldMasks.getFieldMask(fieldNum).getDataLengthType()) {
            case FIXED:
                // A FIXED field must match its mapped length exactly; for example, a mapped length
                // of 8 rejects both 7 and 9 bytes. VARIABLE lengths are not limited here.
                error = (getFieldLength(fieldNum) != FieldMasks.getFieldMask(fieldNum).getLength());
                break;

            case VARIABLE:
                error = false;
                break;

            default:
                throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_invalid_field_type_field_num, String.valueOf(fieldNum)));
        }

        if (error) {
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_invalid_field_format_field_num, String.valueOf(fieldNum)));
        }
    }

    //
    // Verifica o tipo de dados do conteúdo do campo da mensagem,
    // garantindo que ele sempre estará valido de acordo com o tipo
    // de dados do campo.
    // Dados HEX, A, N, AN, ANS estão sendo tratador por meio de validações de regex. A máscara regex pode
    // ser incrementada se necessário.
    //
    private void checkFieldType(final int fieldNum) throws Exception
    {
        boolean error = false;

        // Verifica o tipo de dados para um campo específico da mensagem
        switch(FieldMasks.getFieldMask(fieldNum).getDataType()) {
            case HEX:
                error = !regex_hexadecimal.matcher(getFieldHex(fieldNum)).matches();
                break;

            case A:
                error = !regex_A.matcher(getFieldString(fieldNum)).matches();
                break;

            case N:
                error = !regex_N.matcher(getFieldString(fieldNum)).matches();
                break;

            case AN:
                error = !regex_AN.matcher(getFieldString(fieldNum)).matches();
                break;

            case ANS:
                error = !regex_ANS.matcher(getFieldString(fieldNum)).matches();
                break;

            // Numeric and AX fields pass with no content check.
            case NUM_8BITS:
            case NUM_16BITS:
            case NUM_32BITS:
            case NUM_64BITS:
            case AX:
                break;

            default:
                throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_invalid_field_type_field_num, String.valueOf(fieldNum)));
        }

        if (error) {
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_invalid_field_format_field_num, String.valueOf(fieldNum)));
        }
    }


    //
    // Extrai o conteúdo de qualquer campo cujo sejá na forma FIXED (tamane fixo)
    //
    private void extractFieldWithFixedLength(final byte[] message, final int fieldNum, final boolean validateMessageContent) throws Exception
    {
        int fieldLength = 0;
        int newPointer = 0;
        byte[] dataField = null;

        // Verifica se o campo não ultrapassa o tamanho da mensagem
        newPointer = messagePointer + FieldMasks.getFieldMask(fieldNum).getLength();
        // The bound is checked before the copy. An overrun surfaces as a ValidationException,
        // which openMessage rethrows, rather than as an index error, which it turns into a false
        // return.
        if (newPointer > (messageLength + MESSAGE_FIELD_LENGTH)) {
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_iso_message_with_invalid_length_field_num, fieldNum));
        }

        // Aloca e extrai o conteúdo do campo
        fieldLength = FieldMasks.getFieldMask(fieldNum).getLength();
        dataField = new byte[fieldLength];
        System.arraycopy(message, messagePointer, dataField, 0, FieldMasks.getFieldMask(fieldNum).getLength());

        // Set em "Field" o conteúdo extraido e ativa o campo no fieldMap
        setField(fieldNum, dataField, Boolean.TRUE);
        messagePointer = newPointer;

        // Verifica o tipo de dados do campo
        if (validateMessageContent) {
            checkFieldType(fieldNum);
        }
    }


    //
    // Extrai o conteúdo de qualquer campo cujo seu tipo é variável: FieldMask.VARIABLE. Esse campo deve conter 2
    // bytes no inicio da mensagem informando seu tamanho alocado, seguido pelos dados do campo
    //
    private void extractFieldWithVariableLength(final byte[] message, final int fieldNum, final boolean validateMessageContent) throws Exception
    {
        int newPointer = 0;
        int fieldLength = 0;
        byte[] dataField = null;

        // Verifica se o campo não ultrapassa o tamanho da mensagem
        newPointer = messagePointer + 2;
        // The 2-byte prefix itself must fit before it is read.
        if (newPointer > (messageLength + MESSAGE_FIELD_LENGTH)) {
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_message_with_invalid_length_field_num, fieldNum));
        }

        // Obtem o tamanho do campo extraido
        fieldLength = getFieldLength(message);

        // Verifica novamente se o campo não ultrapassa o tamanho da mensagem
        newPointer += fieldLength;
        // The total end offset, prefix plus data, was computed before the pointer moves. Moving
        // the pointer past the 2 length bytes here makes the copy below start at the first data
        // byte.
        messagePointer += 2;
        if (newPointer > (messageLength + MESSAGE_FIELD_LENGTH)) {
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_message_with_invalid_length_field_num, fieldNum));
        }

        // Aloca e extrai o conteúdo do campo
        dataField = new byte[fieldLength];
        System.arraycopy(message, messagePointer, dataField, 0, fieldLength);

        // Set em "Field" o conteúdo extraido e ativa o campo no fieldMap
        setField(fieldNum, dataField, Boolean.TRUE);
        messagePointer = newPointer;

        // Verifica o tipo de dados do campo
        if (validateMessageContent) {
            checkFieldType(fieldNum);
        }
    }


    //
    // Extrai os campos da mensagem em formato binário informado no parâmetro "message".
    // Se acontecer alguma falha durante a extração ou caso validateMessageContent seja true
    // e algum campo não passe da validação de acordo com o mapeamento dos campos definidos em
    // ALEMEssage, é disparada uma exception.
    //
    private void extractFields(final byte[] message, final boolean validateMessageContent) throws Exception
    {
        int fieldNum = 0;

        // Extrai todos os campos da mensagem
        while (messagePointer < (messageLength + MESSAGE_FIELD_LENGTH)) {
            // Extrai o número do campo do byte atual de "message"
            fieldNum = getIntFromByte(message[messagePointer]);

            // Se for um valor zero e o ponteiro já tiver alcançado o tamanho informado no header,
            // o restante é considerado preenchimento sem conteúdo e a extração termina.
            if ((fieldNum == 0) && (messagePointer >= messageLength)) {
                break;
            }

            // Verifica se o número do campo não é maior que o último número de campo.
            if (fieldNum > FieldMasks.getFieldMax()) {
                throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_field_number_exceeds_limit_allowed_field_num, String.valueOf(fieldNum)));
            }
            // The pointer moves past the number byte before the extract methods run, so they see
            // the pointer at the field content.
            messagePointer++;

            // Extrai o conteúdo do campo (sem o número do campo) de acordo com o tipo de tamanho da estrutura:
            // FieldMask.FIXED: informa o tamanho fixo para o campo
            // FieldMask.VARIABLE: contém 2 bytes no intervalo 0-65535 informando o tamanho do conteúdo a ser alocado para este campo
            switch(FieldMasks.getFieldMask(fieldNum).getDataLengthType()) {
                case FIXED:
                    extractFieldWithFixedLength(message, fieldNum, validateMessageContent);
                    break;

                case VARIABLE:
                    extractFieldWithVariableLength(message, fieldNum, validateMessageContent);
                    break;

                default:
                    throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_invalid_field_mask_field_num, String.valueOf(fieldNum)));
            }
        }
    }

    //
    // Extrai o tipo de mensagem a partir do parâmetro binário "message"
    //
    private void extractMessageType(final byte[] message) throws Exception
    {
        // Valida o tamanho da mensagem de acordo com seu header: MESSAGE_FIELD_LENGTH
        if (messagePointer >= (messageLength + MESSAGE_FIELD_LENGTH)) {
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_unable_to_extract_message_type_invalid_length));
        }
        setMessageType(message);
    }

    /**
     * Reads the 2-byte little-endian length prefix at messagePointer without moving the pointer,
     * so the caller must call it before skipping the prefix. The two zero bytes pad it to an int,
     * giving an unsigned value in 0..65535; for example, bytes 0x10 0x00 give 16.
     */
    private int getFieldLength(final byte[] stuff)
    {
        int returned = 0;
        // The buffer is reused between calls. The byte order is set again on every call, and
        // clear() resets the position so that the four puts start at index 0.
        if (bb32bits == null) bb32bits = ByteBuffer.allocate(MESSAGE_FIELD_LENGTH);
        else ((Buffer) bb32bits).clear();
        bb32bits.order(ByteOrder.LITTLE_ENDIAN);
        bb32bits.put(stuff[messagePointer]);
        bb32bits.put(stuff[messagePointer + 1]);
        bb32bits.put((byte) 0x00);
        bb32bits.put((byte) 0x00);
        returned = bb32bits.getInt(0);
        return returned;
    }

    //
    // Converte um byte para inteiro em forma de int. Isso se torna necessário porque o java
    // não dispõe de um unsigned char (ou unsigned byte). Todo dado em forma de byte no Java é
    // em signed byte, ja que eles vão de: -128 até +127. Então, esse método converte um byte
    // em um inteiro em forma de unsigned byte, indo de 0 até 255. Se por acaso tiver valor
    // 128, o byte também retorna o valor 128.
    // Na prática, esse método converte um byte negativo em um unsigned char (0 até 255)
    // Dessa forma não acontecem erros de conversão de byte negativo para um valor inteiro
    // de mesmo byte.
    //
    private int getIntFromByte(byte byteValue)
    {
        // A Java byte ranges from -128 to 127, so only negatives are shifted; for example, 0xF0
        // (-16) becomes 240.
        int intValue = (int) byteValue;
        return ((intValue >= 0) && (intValue <= 128)) ? intValue : (intValue + 256);
    }

    //
    // Retorna o header da mensagem que contém o tamanho total dela, a partir do parâmetro binário "message"
    //
    private int getMessageLengthHeader(final byte[] message)
    {
        ByteBuffer bb = ByteBuffer.allocate(MESSAGE_FIELD_LENGTH);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        // The caller must make sure the array holds at least 4 bytes; openMessage does this.
        for (int i = 0; i < MESSAGE_FIELD_LENGTH; i++)
            bb.put(message[i]);
        return bb.getInt(0);
    }

    //
    // Retorna a quantidade de atualmente sendo utilizados na mensagem
    //
    private int getTotalActiveFields() throws Exception
    {
        int count = 0;

        // Counts set bits for fields 1..fieldMax. Each one adds one number byte to the packed
        // size.
        for(int i = 1; i <= FieldMasks.getFieldMax(); i++) {
            if (isFieldActive(i)) {
                count++;
            }
        }

        return count;
    }

    //
    // Retorna o tamnho total de todos os campos no fieldMap ativos na mensagem.
    // Isso é feito somando os tamanhos individuais de cada campo, de acordo com
    // o tipo de dados deles.
    // Esse valor não leva em conta o tamanho do header da mensagem somado ao seu id
    // (consideradas para efeito práticos, todas as mensagens possuem os mesmos valores
    // de deslocamento dos campos (message type/header/id) )
    //
    private int getTotalLengthOfActiveFields() throws Exception
    {
        int length = 0;

        // Varre todos os campos do fieldMap e soma o tamanho total dos campos ativos
        // na mensagem atual
        for(int i = 1; i <= FieldMasks.getFieldMax(); i++) {
            // Verifica se o campo está ativo na mensagem (no fieldMap)
            if (isFieldActive(i)) {
                // Acumula o tamanho do campo
                length += field[i - 1].getLength();

                // Verifica o tipo do campo:
                // AL_VARIABLE : O campo possui uma label de 2 bytes informando o seu tamanho (de 0 até 65535 bytes)
                if (FieldMasks.getFieldMask(i).getDataLengthType() == FieldLayout.dataLengthAttr.VARIABLE) {
                    // É somado o tamanho da label do campo (2 bytes indicando o tamanho do campo)
                    length += 2;
                }
                // AL_FIXED: Campo de tamanho fixo, então não existe 2 bytes adicionais indicando o tamanho do campo
            }
        }

        return length;
    }

    //
    // Prepara o byte fieldNumByte com o número do campo. Esse número ocupa o tamanho de um
    // byte, de 0 até 255  e indica o código do campo, e consequentemente seu
    // mapeamento definido em FieldMasks
    //
    private void setFieldNumByte(final int fieldMask)
    {
        if (fieldNumByte == null) {
            fieldNumByte = new byte[FIELD_NUM_LENGTH];
        }
        // Only the low 8 bits are kept, which matches the one-byte field number on the wire. The
        // one-byte buffer is reused for every field.
        fieldNumByte[0] = (byte) fieldMask;
    }

    //
    // Configura o tamanho de uma mensagem de acordo com o tamanho calculado, subtraindo o tamanho
    // do próprio header (4 bytes). É setado em formato de 4 bytes, onde o response é colocado no parâmetro "byte[] msg"
    // passado por referência.
    //
    private void setMessageLength(byte[] msg, int mlength)
    {
        ByteBuffer bb = ByteBuffer.allocate(MESSAGE_FIELD_LENGTH);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        // For example, 23 is written as 17 00 00 00 in hex.
        bb.putInt(mlength - MESSAGE_FIELD_LENGTH);
        for (int i = 0 ; i < MESSAGE_FIELD_LENGTH; i++) {
            msg[i] = bb.get(i);
        }
    }

    // Valida se o número do campo está dentro da tabela disponível
    private void validateNumericField(final int fieldNum) throws ValidationException
    {
        if ((fieldNum < 1) || (fieldNum > FieldMasks.getFieldMax())) {
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_field_must_be_in_interval_between, "1", String.valueOf(FieldMasks.getFieldMax())));
        }
    }







    //
    // PUBLIC
    //








    //
    // Fecha a mensagem
    //
    public void closeMessage(int protoMessageCode) throws ValidationException
    {
        int newPointer = 0;
        int totalLengthOfActiveFields = 0;
        int totalFields = 0;

        // Cleared first so that getMessage returns null after any failure, never a previously
        // packed message.
        newMessage = null;
        try {
            // Valida o código da mensagem proto (comando)
            if ((protoMessageCode <= 0) || (protoMessageCode > 255)) {
                throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_invalid_proto_message_code));
            }

            // Obtem o tamanho total de todos os campos ativos na mensagem
            totalLengthOfActiveFields = getTotalLengthOfActiveFields();
            // A message with no active fields is rejected. An active VARIABLE field with no data
            // still counts 2 here because of its prefix.
            if (totalLengthOfActiveFields <= 0) {
                throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_message_does_not_contain_active_fields));
            }

            // Calcula o total de bytes que a mensagem ocuparam de acordo com o número de campos
            // a serem empacotados.
            // Na prática, isso é feito somando ao tamanho total de cada campo, o tamanho do
            // elemento de controle MESSAGE_LENGTH (4 bytes) + MESSAGE_TYPE_LENGTH (1 byte)
            // e com o número de bytes ocupados pelo número do campo (FIELD_NUM_LENGTH)
            // O último numéro a ser somado é o total de campos ativos atualmente na mensagem
            // multiplicado por FIELD_NUM_LENGTH.
            totalLengthOfActiveFields += MESSAGE_FIELD_LENGTH + MESSAGE_TYPE_LENGTH;
            totalFields = getTotalActiveFields();
            // The size is the active field bytes, plus the 2-byte prefixes of VARIABLE fields,
            // plus 4 header bytes, 1 type byte and 1 number byte per field. For example, FIXED
            // field 3 with 4 bytes and VARIABLE field 7 with 10 bytes give 4 + 12 + 5 + 2 = 23
            // bytes.
            newMessage = new byte[totalLengthOfActiveFields + FIELD_NUM_LENGTH * totalFields];
            newPointer = MESSAGE_FIELD_LENGTH;

            // É configurado o tamanho da mensagem que será devolvido com o payload.
            // Esse campo saberá quantos bytes estão na mensagem após ele (sem incluir o próprio message length)
            setMessageLength(newMessage, (totalLengthOfActiveFields + FIELD_NUM_LENGTH * totalFields));

            // Prepara o campo "messageType": Proto message code a ser
            // enviado como resposta do POS
            newMessage[newPointer] = (byte) protoMessageCode;
            newPointer += MESSAGE_TYPE_LENGTH;
            if (messageType == null) allocMessageType();
            // After a successful close, getMessageType reports the code that was packed.
            messageType[0] = (byte) protoMessageCode;

            // Loop principal de dados: percorre todo o tamanho do map de campos preenchendo-o com os campos da mensagem
            for(int mask = 1; mask <= FieldMasks.getFieldMax(); mask++) {
                // Se o campo está ativo (tem dados)
                if (isFieldActive(mask)) {
                    // Checa o tipo de dados e o tamanho da mensagem para esse campo
                    checkFieldType(mask);
                    // Checa o tamanho desse campo
                    checkFieldLength(mask);

                    // Prepara primeiro campo todo campo ser empacotado via o byte rederente ao seu número
                    // 1 byte no intervalo de 0-255.
                    setFieldNumByte(mask);
                    System.arraycopy(fieldNumByte, 0, newMessage, newPointer, FIELD_NUM_LENGTH);
                    newPointer += FIELD_NUM_LENGTH;

                    // Se for um campo do tipo VARIABLE, o mesmo deve possuir uma label de 2 bytes informando
                    // o tamanho do campo alocado para ele.
                    if (FieldMasks.getFieldMask(mask).getDataLengthType() == FieldLayout.dataLengthAttr.VARIABLE) {
                        // Two bytes copied as given by the field. Extraction reads this prefix as
                        // little-endian.
                        System.arraycopy(field[mask - 1].getLength16Bits(), 0, newMessage, newPointer, 2);
                        newPointer += 2;
                    }

                    // Após definir o número do campo e possívelmente seu tamanho, os dados são setados
                    // no datafield tal qual estavam em bytes.
                    System.arraycopy(field[mask - 1].getValueBinary(), 0, newMessage, newPointer, field[mask - 1].getLength());
                    newPointer += field[mask - 1].getLength();
                }
            }
        } catch(ValidationException ve) {
            newMessage = null;
            ve.printStackTrace();
            throw ve;
        } catch(Exception ex) {
            newMessage = null;
            ex.printStackTrace();
            // Any non-validation error is rethrown as a ValidationException with a generic closing
            // message, so callers only ever see ValidationException.
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_closing_proto_message));
        }
    }

    //
    // Obtem o conteúdo de um campo específico em um inteiro de 16bits
    //
    public int getField16Bits(final int fieldNum) throws Exception
    {
        validateNumericField(fieldNum);
        return field[fieldNum - 1].getValue16Bits();
    }

    //
    // Obtem o conteúdo de um campo específico em um inteiro de 32bits
    //
    public int getField32Bits(final int fieldNum) throws Exception
    {
        validateNumericField(fieldNum);
        return field[fieldNum - 1].getValue32Bits();
    }

    //
    // Obtem o conteúdo de um campo específico em um longo de 64bits
    //
    public long getField64Bits(final int fieldNum) throws Exception
    {
        validateNumericField(fieldNum);
        return field[fieldNum - 1].getValue64Bits();
    }

    //
    // Obtem o conteúdo de um campo específico em um inteiro de 8bits
    //
    public int getField8Bits(final int fieldNum) throws Exception
    {
        validateNumericField(fieldNum);
        return field[fieldNum - 1].getValue8Bits();
    }

    //
    // Obtem o valor binário de um campo
    //
    public byte[] getFieldBinary(final int fieldNum) throws Exception
    {
        validateNumericField(fieldNum);
        return field[fieldNum - 1].getValueBinary();
    }

    //
    // Obtem o valor hexadecimal de um campo
    //
    public String getFieldHex(final int fieldNum) throws Exception
    {
        validateNumericField(fieldNum);
        return field[fieldNum - 1].getValueHexa();
    }

    //
    // Obtem o tamanho do campo (em bytes)
    //
    public int getFieldLength(final int fieldNum) throws Exception
    {
        validateNumericField(fieldNum);
        return field[fieldNum - 1].getLength();
    }

    //
    // Obtem o tamanho máximo do campo informado (em bytes) de acordo com o seu mapeamento em FieldMasks
    //
    public int getFieldLengthByMask(final int fieldNum) throws Exception
    {
        validateNumericField(fieldNum);
        return FieldMasks.getFieldMask(fieldNum).getLength();
    }

    //
    // Retorna o "fieldMax" ou o tamanho total de campos da tabela ALEMessages
    //
    public short getFieldMax()
    {
        return FieldMasks.getFieldMax();
    }

    //
    // Obtem o conteúdo de um campo específico em string ASCII.
    // MessageLabel: em bytes indica o tamanho reservado para o conteúdo do campo
    // MessageField: é o campo em si
    //
    public String getFieldString(final int fieldNum) throws Exception
    {
        validateNumericField(fieldNum);
        return field[fieldNum - 1].getValueString();
    }

    //
    // Retorna a mensagem proto montada em binário ou null, caso não tenha sido montada
    //
    public byte[] getMessage()
    {
        return newMessage;
    }

    //
    // Retorna a mensagem proto montada em string ou string vazia, caso não tenha sido montada
    //
    public String getMessageString()
    {
        // Decodes the binary message with the platform default charset.
        return (newMessage == null) ? "" : new String(newMessage);
    }

    //
    // Obtem o tipo de mensagem atual
    //
    public int getMessageType()
    {
        // Returns -1 only if the type was never allocated. After any reset or failed open it
        // reports 0.
        return (messageType == null) ? -1 : (messageType[0] & 0xFF);
    }

    //
    // Verifica se um campo informado está ativo (setado) na mensagem
    //
    public boolean isFieldActive(final int fieldNum) throws Exception
    {
        // Basta verificar se no fieldMap, no campo, está setado o bit (vindo da fieldLayout)
        if (this.fieldMap == null) {
            return false;
        }
        validateNumericField(fieldNum);
        // Bits are packed most significant first, 8 fields per byte. Field 1 is byte 0 with mask
        // 0x80; field 10 is byte 1 with mask 0x40.
        int index = (fieldNum - 1) / 8;
        int offset = (fieldNum - 1) % 8;
        byte mask = (byte) (128 >> offset);
        byte anded = (byte) (fieldMap[index] & mask);
        return (anded != 0);
    }

    //
    // Abri uma nova mensagem em formato binário, extraindo os campos para o ALEMessage e
    // validando o conteúdo de cada um de acordo com o seu tipo de dados de acordo com a
    // definição em FieldMasks.
    //
    // Parâmetros:
    // message: array de bytes de uma mensagem proto válida
    // validatedFieldsTypeAndContent: indica se validadas os tipos de dados dos campos durante a extração
    //
    // Retorno:
    // true: positive. A mensagem foi extraída com sucesso
    // false: negative. Não foi consegue extrair a mensagem completamente
    //
    public boolean openMessage(final byte[] message, final boolean validatedFieldsTypeAndContent) throws Exception
    {
        boolean positive = true;
        messagePointer = 0;
        try {
            // Valida a mensagem informado em "message"
            if (message == null) {
                throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_opening_message_message_is_null));
            }
            if (message.length == 0) {
                throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_opening_message_message_is_empty));
            }
            if (message.length < MESSAGE_FIELD_LENGTH) {
                throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_opening_message_message_with_invalid_length));
            }

            // Verifica se o tamanho total da mensagem bate com o tamanho dela setado nos 4 primeiros bytes do payload
            messageLength = getMessageLengthHeader(message);
            // The header holds the byte count after itself, so a valid buffer is exactly header +
            // 4 bytes long; for example, header bytes 13 00 00 00 (19) need a 23-byte array. After
            // this check, every bound of the form messageLength + MESSAGE_FIELD_LENGTH in the
            // extract methods is the array end.
            if (message.length != (messageLength + MESSAGE_FIELD_LENGTH)) {
                throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_opening_message_message_with_invalid_length));
            }

            // Reseta tudo para uma nova montagem de mensagem
            resetAll();
            messagePointer = MESSAGE_FIELD_LENGTH;

            // Extrai o tipo de mensagem do payload
            extractMessageType(message);

            // Extrai e aloca cada campo da mensagem
            extractFields(message, validatedFieldsTypeAndContent);
        } catch (ValidationException ex) {
            resetMessageType();
            resetFieldMap();
            throw ex;
        } catch (Exception e) {
            positive = false;
            resetMessageType();
            resetFieldMap();
        }
        return positive;
    }

    public void resetAll() throws Exception
    {
        resetMessageType();
        resetFieldMap();
        resetAllFields();
    }

    //
    // Inicializa todos os campos da mensagem
    //
    public void resetAllFields() throws Exception
    {
        resetFieldMap();
        for(int i = 0; i < FieldMasks.getFieldMax(); i++) {
            field[i].clearValue();
        }
    }

    //
    // Reseta um campo específico na mensagem
    //
    public void resetField(final int fieldNum) throws Exception
    {
        validateNumericField(fieldNum);
        field[fieldNum - 1].clearValue();
        turnFieldOff(fieldNum);
    }

    //
    // Inicializa o array de bytes de fieldMap
    //
    public void resetFieldMap() throws Exception
    {
        // Checa a alocação de fieldMap
        if (fieldMap == null) {
            allocFieldMap();
        }
        System.arraycopy(fieldMapReset, 0, fieldMap, 0, FIELD_MAP_MAX_LENGTH);
    }

    public void resetMessageType() throws Exception
    {
        // Checa a alocação da variável messageType
        if (messageType == null) {
            allocMessageType();
        }
        messageType[0] = 0x00;
    }

    //
    // Seta o conteúdo informado através do parâmetro "field" no campo de número "fieldNum" do objeto.
    // O conteúdo de "field" é em formato String ASCII, o qual é convertido e armazenado posteriormente
    // como um array de bytes binário. O tamanho em bytes que o parâmetro"field" ocupará é configurado
    // automaticamente em "sizeOfLabel".
    //
    public void setField(final int fieldNum, final String field) throws Exception
    {
        // Stores the value without setting the field bit, so closeMessage will not pack it until
        // turnFieldOn is called.
        setField(fieldNum, field, Boolean.FALSE);
    }

    public void setField(final int fieldNum, final String field, Boolean turnOn) throws Exception
    {
        validateNumericField(fieldNum);
        this.field[fieldNum - 1].setValueString(field);
        if (turnOn) turnFieldOn(fieldNum);
    }

    //
    // Seta o conteúdo do campo em um formato binário. Essa é a principal forma de definir um campo para
    // fazer o tratamento e processamento dos dados da mensagem. Esse conteúdo binário pode ser posteriormente
    // exibido como valor ASCII (utilizando o método getFieldString()),ou como valor binário (utilizando o método
    // getFieldBinary()), substituindo o conteúdo anterior. O tamanho do campo também será atualizado de acordo
    // com o tamanho do array "field". O seu tamanho é anotado automaticamente no atributo sizeOfLabel.
    //
    public void setField(final int fieldNum, final byte[] field) throws Exception
    {
        // Same as above: the field stays inactive unless it is turned on separately.
        setField(fieldNum, field, Boolean.FALSE);
    }

    public void setField(final int fieldNum, final byte[] field, Boolean turnOn) throws Exception
    {
        validateNumericField(fieldNum);
        this.field[fieldNum - 1].setValueBinary(field);
        if (turnOn) turnFieldOn(fieldNum);
    }

    public void setField16Bits(final int fieldNum, final int numericField) throws Exception
    {
        setField16Bits(fieldNum, numericField, Boolean.FALSE);
    }

    public void setField16Bits(final int fieldNum, final int numericField, Boolean turnOn) throws Exception
    {
        validateNumericField(fieldNum);
        field[fieldNum - 1].setValue16Bits(numericField);
        if (turnOn) turnFieldOn(fieldNum);
    }

    public void setField32Bits(final int fieldNum, final int numericField) throws Exception
    {
        setField32Bits(fieldNum, numericField, Boolean.FALSE);
    }

    public void setField32Bits(final int fieldNum, final int numericField, Boolean turnOn) throws Exception
    {
        validateNumericField(fieldNum);
        field[fieldNum - 1].setValue32Bits(numericField);
        if (turnOn) turnFieldOn(fieldNum);
    }

    public void setField64Bits(final int fieldNum, final long numericField) throws Exception
    {
        setField64Bits(fieldNum, numericField, Boolean.FALSE);
    }

    public void setField64Bits(final int fieldNum, final long numericField, Boolean turnOn) throws Exception
    {
        validateNumericField(fieldNum);
        field[fieldNum - 1].setValue64Bits(numericField);
        if (turnOn) turnFieldOn(fieldNum);
    }

    public void setField8Bits(final int fieldNum, final int numericField) throws Exception
    {
        setField8Bits(fieldNum, numericField, Boolean.FALSE);
    }

    public void setField8Bits(final int fieldNum, final int numericField, Boolean turnOn) throws Exception
    {
        validateNumericField(fieldNum);
        field[fieldNum - 1].setValue8Bits(numericField);
        if (turnOn) turnFieldOn(fieldNum);
    }

    //
    // Converte o conteúdo do campo em formato ASCII para hexadecimal e o armazena no objeto,
    // substituindo o conteúdo anterior. O tamanho do campo também será atualizado de acordo
    // com o tamanho de "hexField". O seu tamanho é anotado automaticamente no atributo sizeOfLabel.
    //
    public void setFieldHex(final int fieldNum, final String hexField) throws Exception
    {
        setFieldHex(fieldNum, hexField, Boolean.FALSE);
    }

    public void setFieldHex(final int fieldNum, final String hexField, Boolean turnOn) throws Exception
    {
        validateNumericField(fieldNum);
        field[fieldNum - 1].setValueHexa(hexField);
        if (turnOn) turnFieldOn(fieldNum);
    }

    //
    // Extrai o tipo de mensagem a partir de um array de bytes ("message")
    //
    public void setMessageType(final byte[] message) throws Exception
    {
        if (this.messageType == null) {
            allocMessageType();
        }
        // Copies the one byte at messagePointer and advances past it. This relies on the pointer
        // already sitting after the 4-byte header.
        System.arraycopy(message, messagePointer, messageType, 0, MESSAGE_TYPE_LENGTH);
        messagePointer += MESSAGE_TYPE_LENGTH;
    }

    /**
     * Returns null for both null and empty input. Otherwise it encodes with the platform default
     * charset.
     */
    public byte[] stringToArrayBytes(final String string)
    {
        byte[] byteArray = null;
        if ((string != null) && (string.length() > 0)) {
            byteArray = string.getBytes();
        }
        return byteArray;
    }

    //
    // Zera o bit da posição correspondente ao campo no fieldMap.
    //
    // Parâmetros:
    // fieldNum - número do campo a ser desativado
    //
    public void turnFieldOff(final int fieldNum) throws Exception
    {
        validateNumericField(fieldNum);
        if (fieldMap == null) {
            allocFieldMap();
        }

        int index = (fieldNum - 1) / 8;
        int offset = (fieldNum - 1) % 8;
        // Clears just this field's bit; for field 3 the mask is 0xDF. Field contents are
        // untouched.
        byte mask = (byte) ~(128 >> offset);
        fieldMap[index] &= mask;
    }


    //
    // Coloca o bit da posição correspondente ao campo no fieldMap informando seno que contem dados
    //
    // Parâmetros:
    // fieldNum - número do campo a ser ativado
    //
    public void turnFieldOn(final int fieldNum) throws Exception
    {
        validateNumericField(fieldNum);
        if (fieldMap == null) {
            allocFieldMap();
        }

        int index = (fieldNum - 1) / 8;
        int offset = (fieldNum - 1) % 8;
        // Sets just this field's bit; for field 3 the mask is 0x20. The map is allocated on first
        // use, so a field can be turned on before any reset.
        byte mask = (byte) (128 >> offset);
        fieldMap[index] |= mask;
    }
}
