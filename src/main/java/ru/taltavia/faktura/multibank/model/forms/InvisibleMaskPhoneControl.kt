package ru.taltavia.faktura.multibank.model.forms

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.EditText

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.CountInvisiblePhoneMask

//Класс для поля мобильного телефона со специальной маской.

class InvisibleMaskPhoneControl : TextboxControl {

    private var changeTextState = ChangeTextState.ADDING
    private var oldText: String = ""

    constructor(context: Context?, atrSet: AttributeSet?, defStyle: Int) : super(context, atrSet, defStyle)

    constructor(context: Context?, atrSet: AttributeSet?) : super(context, atrSet)

    constructor(context: Context?) : super(context)

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
        // True when the edit would make the text longer than the mask allows. Such edits always
        // fall through to ADDING, so the text gets cut and remasked.
        val isBorderLenghtCondition: Boolean = text != null && text.length + after > CountInvisiblePhoneMask.maxLenght

        /*
        Блок проверки действий:
        1.Если количество удаленных символов больше чем количество добавленных.
        2.Если количество заменяемых символов больше чем количества замененных.
        3.(По умолчанию) всегда приравниваем к добавлению
         */
        if (count > after && !isBorderLenghtCondition) {
            // The DELETING and ADDING constants are shared enum singletons. Their fields are
            // overwritten on each edit, so the state from earlier edits does not survive.
            changeTextState = ChangeTextState.DELETING.apply {
                // Deletion is handled from the end of the removed range back toward the start.
                startPosition = start + count //позиция начала удаления или обновления сигнатуры
                this.count = 0 //Кол-во удаленных, добавленных символов
            }
        } else if (count >= after && !isBorderLenghtCondition)
            changeTextState = ChangeTextState.UPDATING
        else
            changeTextState = ChangeTextState.ADDING.apply {
                selection = 0 //сброс позиции курсора
            }
        super.beforeTextChanged(text, start, count, after)
    }

    override fun afterTextChanged(text: Editable?) {
        //Блок проверки на выход за границы максимальной длины номера.
        var borderCuttedText: StringBuilder = java.lang.StringBuilder().append(text.toString())
        // The cut is made only on the copy, so the text passed on to addSign fits the mask
        // length.
        if (text != null && text.length > CountInvisiblePhoneMask.maxLenght) {
            /*
            Блок проверки для редактирования сигнатуры +7, в таких случаях мы достаем
            введеный с числом номер и форматируем маске.
            */
            if (this.value.selectionStart < CountInvisiblePhoneMask.maxLenght && text[this.value.selectionStart].toString() == CountInvisiblePhoneMask.ONE.mask)
                borderCuttedText = borderCuttedText.deleteCharAt(this.value.selectionStart)
            borderCuttedText.setLength(CountInvisiblePhoneMask.maxLenght)
        }

        // Setting the text below calls this listener again. The updating flag makes that nested
        // call do nothing.
        if (!updating) {
            var changedText = ""

            when (changeTextState) {
                ChangeTextState.ADDING -> changedText = addSign(borderCuttedText.toString())
                ChangeTextState.DELETING -> changedText = deleteSign(borderCuttedText.toString())
                else -> {
                }
            }
            /*
            Блок проверки от повторной установки текста.
            */
            if (changeTextState != ChangeTextState.UPDATING) {
                updating = true
                val selection: Int = changeTextState.selection
                this.value.setText(changedText) //установка текста
                this.value.setSelection(selection) //позиция курсора текста
                oldText = changedText //Сохраняем введеный номер для дальнейших проверок
                updating = false
            }
        }
    }

    /*
    Метод добавления сигнатур.
    */
    private fun addSign(input: String?): String {
        //Итоговая строка с маской
        val changedString = StringBuilder()

        //Получаем положение индекса курсора (изменение в зависимости от вводимых значений)
        //и количество добавленных, удаленных позиции
        changeTextState = getParamChangeStateUpdate(input = input
                ?: "", changeTextState = changeTextState)

        /*
        Добавляем часть строки до начальной позиции изменения.
        */
        if (changeTextState.startPosition != 0)
            changedString.append(input?.substring(0, changeTextState.startPosition))

        //Обработка добавленных символов начиная с позиции индекса.
        for (i in 1..changeTextState.count) {
            // The position is 1-based, so the character read is input[position - 1].
            val position = changeTextState.startPosition + i

            //Получаем соответствующую сигнатуру принадлежащей этой позиции.
            val currentPattern: CountInvisiblePhoneMask = CountInvisiblePhoneMask
                    .getNextSign(changedString.length)

            //Для сигнатуры ZERRO символ не берется, проверяется пустая позиция.
            val currentChar: String = if (currentPattern == CountInvisiblePhoneMask.ZERRO) ""
            else input?.get(position - 1).toString()

            //Если соотвествует добавленный символ с паттерном маске элемента, то добавляем его к конечному списку.
            if (currentPattern.validateSignArray.contains(currentChar)) {
                //Если строка пустая или сигнатура еще не добавлена, добавляем ее.
                if (changedString.toString().isEmpty() ||
                    currentPattern.additionalSign.isEmpty() ||
                    changedString[changedString.length - 1].toString() != currentPattern.lastAdditionalChar) {
                    changedString.append(currentPattern.additionalSign)
                    //Смещаем курсор на длину добавленной сигнатуры
                    changeTextState.selection =
                        changeTextState.selection + currentPattern.additionalSign.length
                }

                //Добавляем символ после паттерна.
                changedString.append(currentChar)

                //Смещаем позицию курсора на добавленный символ.
                changeTextState.selection = changeTextState.selection + currentChar.length
            }
        }

        /*
        Обработка не измененной части строки, которая после позиции индекса.
        Копируем часть строки после позиции индекса + 1 (со смещением), чтобы сохранить оригинальные значения.
        */
        if (!input.isNullOrEmpty() && input.length > changeTextState.lenght)
            // The tail after the changed position is copied as it stands. The +1 skips the single
            // character at startPosition.
            changedString.append(input.substring(changeTextState.startPosition + 1, input.length))

        return changedString.toString()
    }

    /*
    Метод удаления сигнатур (с удалением числового значения).
    */
    private fun deleteSign(input: String?): String {
        val changedString = StringBuilder()

        //Изменяемая строка, исходной строкой является введеная строка на момент сохранения этого состояния.
        changedString.append(oldText)
        //Определение количества удаленных цифровых значений.
        changeTextState.count = oldText.length - input!!.length
        //Обработка последней изменяемой позиции (случай когда удаляется последние числовое значения)
        val isLastSymbolLenght = oldText.length == changeTextState.startPosition
        //Положение курсора (активности)
        changeTextState.selection = oldText.length - changeTextState.count
        //Счетчик фиксации на уменьшение на каждый успех
        var deletedCount = 0

        // The walk runs backward from the deletion end and stops once count mask positions have
        // been handled. At i = 0, getSignForPosition(-1) is asked for.
        for (i in changeTextState.startPosition downTo 0) {
            val countMask = CountInvisiblePhoneMask.getSignForPosition(i - 1)
            //Проверка на то, что это сигнатура принадлежит паттерну позиции индекса. Если да, то удаляем.
            if (deletedCount < changeTextState.count) {
                //Обработка последнего символа, который нужно удалить и смещаем курсор.
                if (isLastSymbolLenght)
                    //Удаляем тот символ, где находится курсор
                    changedString.deleteCharAt(i - 1)

                if (countMask != CountInvisiblePhoneMask.NOTHING) {
                    //Обработка последней позиции в соответствии паттерну.
                    if (!isLastSymbolLenght) {
                        // A deleted digit inside the number becomes its mask placeholder, so later
                        // digits keep their positions.
                        changedString.replace(i - 1, i,
                                countMask.mask)
                        changeTextState.selection = i - 1
                    }
                    deletedCount++
                } else {
                    //Если паттерн не удовлетворяем, то смещаем курсор (удаление с позиции курсора)
                    changeTextState.selection = changeTextState.selection - 1
                }
            }
        }
        return changedString.toString()
    }

    /*
    Функция вычисления нового состояние введеной строки, а также событий связанных с измененением
    строки.
     */
    private fun getParamChangeStateUpdate(input: String,
                                          changeTextState: ChangeTextState):
            ChangeTextState {
        var startPosition = when {
            this.oldText.isEmpty() -> 0
            else -> this.oldText.length
        }
        // Starts at -1 because the loop runs to input.length inclusive. With equal strings, that
        // extra index still adds one step, giving a count of 0.
        var count = -1

        //Подсчет измененных позиций
        for (i in 0..input.length) {
            // The count covers every index where the strings differ or where either string has run
            // out.
            if (!(oldText.isEmpty() || oldText.length <= i || input.length <= i || input[i] != oldText[i]))
                continue
            count++
        }

        for (i in 0..input.length) {
            // Finds the first differing index. If none is found, startPosition stays at
            // oldText.length, which means the text was appended at the end.
            if ((oldText.isEmpty() || oldText.length <= i || input[i] == oldText[i]))
                continue
            startPosition = i; break
        }

        changeTextState.startPosition = startPosition
        changeTextState.count = count
        changeTextState.selection = startPosition

        return changeTextState
    }

    //Verification of the well-made nunber phone.
    override fun validate(): Boolean {
        var error: String? = null

        // A full number has exactly TEN.position + 1 characters. Each mask position must hold one
        // of its allowed characters.
        if (value.text.length == (CountInvisiblePhoneMask.TEN.position + 1))
            CountInvisiblePhoneMask.values().forEach { pattern ->
                if (pattern != CountInvisiblePhoneMask.ZERRO && pattern != CountInvisiblePhoneMask.NOTHING) {
                    val verificateValues = pattern.validateSignArray
                    if (!verificateValues.contains(value.text[pattern.position].toString())) //Выводим ошибку.
                        error = resources.getString(R.string.check_value)
                }
            }

        else {
            if (value.text.isNullOrEmpty())
                error = resources.getString(R.string.empty_field) //Выводим сообщение.
            else
                error = resources.getString(R.string.check_value)
        }

        // Any error, including an empty field, makes validate return false.
        this.setError(error, error != null)
        return TextUtils.isEmpty(error)
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {

        // Losing focus tells the host fragment that the login phone may have changed, but only if
        // that host implements LoginPhoneNumber.
        if (!hasFocus && fragment is LoginPhoneNumber) {
            (fragment as LoginPhoneNumber).loginChange()
        }
        super.onFocusChange(v, hasFocus)
    }

    //Метод получения телефонного номера
    fun getPhoneNumber(): String {
        val phoneStr = StringBuilder()
        val currentPhoneEditText: EditText = editText
        // Returns an empty string unless the masked text has full length. ZERRO gives "+7", and
        // the other positions are read in enum order.
        if (currentPhoneEditText.text?.isNotEmpty() == true) {
            if (currentPhoneEditText.text.length == (CountInvisiblePhoneMask.TEN.position + 1))
                CountInvisiblePhoneMask.values().forEach {
                    when (it) {
                        CountInvisiblePhoneMask.ZERRO -> {
                            phoneStr.append("+7")
                        }
                        CountInvisiblePhoneMask.NOTHING -> {
                        }
                        else -> {
                            phoneStr.append(currentPhoneEditText.text[it.position])
                        }
                    }
                }
        }
        return phoneStr.toString()
    }

    interface LoginPhoneNumber {
        fun loginChange()
    }
}
