/*
 * Maps a BER SEQUENCE holding an optional nameAssigner under context tag [0] and a required
 * partyName under [1] onto two public fields. decode first clears both fields with init. It then
 * reads [0] if present and [1] always, letting each child check its own tag, and finally rejects a
 * repeated or misordered [0] or [1]. encode writes partyName, then nameAssigner, then the SEQUENCE
 * header, the reverse of the decoded order, so the encode buffer is filled from the end backwards.
 */
package ru.ZalteVio.JCP.ASN.CertificateExtensions;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1MissingRequiredException;
import com.solnero.asn1j.runtime.Asn1SeqOrderException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.IntHolder;

import java.io.IOException;

/** 
 *  Объект ASN.1 EDIPartyName (класс Asn1Type) 
 */ 
public class EDIPartyName extends Asn1Type { 

    /** 
     *       Стандартное внутреннее поле 
     */ 
    public EDIPartyName_nameAssigner nameAssigner;
    /**
     * Required: encode calls partyName.encode without a null check, so this must be set before
     * encoding.
     */
    public EDIPartyName_partyName partyName;

    /** 
     *       Конструктор по умолчанию 
     */ 
    public EDIPartyName() { 
    } 

    /** 
     *       Декодирование 
     *
     *             @param          buffer 
     *                             Буфер декодирования 
     *             @param          explicit 
     *                             Значение, показывающее, явно ли кодировали 
     *             @param          implicitLen 
     *                             Неявная длина 
     */ 
    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLen)
    throws Asn1Exception, IOException { 
        
        // With explicit false, the caller has already read the outer tag and passes its content
        // length here.
        int implByteCntHolder = implicitLen; 

        if (explicit) { 
            // matchTag reads the SEQUENCE tag and length and returns the content length that
            // bounds the rest of the decode.
            implByteCntHolder = matchTag(buffer, Asn1Tag.SEQUENCE);
        } 
        // Clearing first stops a reused object from keeping a nameAssigner from an earlier decode
        // when this input has no [0].
        init(); 

        Asn1BerDecodeContext lcxt = 
            new Asn1BerDecodeContext(buffer, implByteCntHolder);
        IntHolder lenHolder = new IntHolder(); 

        // Context-specific constructed [0]; lenHolder receives its length, and no match just
        // leaves nameAssigner null because it is optional.
        if (lcxt.matchElemTag((short)0x80, (short)0x20, 0, lenHolder, false)) { 
            nameAssigner = new EDIPartyName_nameAssigner();
            // Passing true lets the choice read and check the [0] tag itself.
            nameAssigner.decode(buffer, true, lenHolder.value); 
        } 

        if (lcxt.matchElemTag((short)0x80, (short)0x20, 1, lenHolder, false)) { 
            partyName = new EDIPartyName_partyName();
            partyName.decode(buffer, true, lenHolder.value); 
        } 
        else { 
            // A missing [1] fails the whole decode.
            throw new Asn1MissingRequiredException(buffer);
        } 

        // Leftover bytes that start with another [0] or [1] mean a repeated or out-of-order
        // element; other trailing tags pass.
        if (!lcxt.expired()) { 
            Asn1Tag asn1OptTag = buffer.peekTag();
            if (asn1OptTag.equals((short)0x80, (short)0x20, 0) || 
                asn1OptTag.equals((short)0x80, (short)0x20, 1)) { 
                throw new Asn1SeqOrderException();
            } 
        } 

    } 

    /** 
     *       Кодирование 
     *
     *             @param          buffer 
     *                             Буфер кодирования 
     *             @param          explicit 
     *                             Значение, показывающее, следует ли явно кодировать 
     *            @return         Количество закодированных байт 
     */ 
    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit)
    throws Asn1Exception { 
        int bytesEncoded = 0; 

        bytesEncoded += partyName.encode(buffer, true);

        if (nameAssigner != null) {
            bytesEncoded += nameAssigner.encode(buffer, true);
        }

        if (explicit) { 
            // Example: 10 content bytes get a one-byte SEQUENCE tag and a one-byte length, so 12
            // is returned.
            bytesEncoded += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, bytesEncoded);
        } 

        return bytesEncoded; 
    } 

    /** 
     *       Инициализация 
     */ 
    public void init() {
        nameAssigner = null;

        partyName = null;
        
    } 

    /** 
     *      Constructor 
     *
     *             @param          nameAssigner 
     *                             Присваиватель имени 
     *            @param          partyName 
     *                             Имя стороны 
     */ 
    public EDIPartyName(EDIPartyName_nameAssigner nameAssigner, EDIPartyName_partyName partyName) { 
        this.nameAssigner = nameAssigner;
        this.partyName = partyName;
    } 

    /**
     * nameAssigner stays null here, so encode omits [0].
     */
    public EDIPartyName(EDIPartyName_partyName partyName) {
        this.partyName = partyName;
    }
}
