/*
 * Stand-in for the rule-language library's BRL converter (ilog.rules.brl.converter): writes the
 * text of a syntax tree in the definition's locale.
 */
package ilog.rules.brl.converter;

import com.ibm.rules.brl.bel.value.Delay;
import com.ibm.rules.brl.bel.value.Duration;

import ilog.rules.brl.brldf.IlrBRLDefinition;
import ilog.rules.brl.syntaxtree.IlrSyntaxTree;
import ilog.rules.brl.util.IlrBRLBuilder.Expression;
import ilog.rules.vocabulary.model.IlrVocabulary;
import ilog.rules.vocabulary.verbalization.IlrArticle;
import ilog.rules.vocabulary.verbalization.IlrTemplates;
import ilog.rules.vocabulary.verbalization.IlrVerbalizer;
import ilog.rules.vocabulary.verbalization.IlrVerbalizerRegistry;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class IlrBRLConverter {
    private final IlrVocabulary vocabulary;
    private final IlrBRLDefinition definition;
    private final IlrVerbalizer verbalizer;

    public IlrBRLConverter(IlrVocabulary vocabulary, IlrBRLDefinition definition) {
        this.vocabulary = vocabulary;
        this.definition = definition;
        this.verbalizer = IlrVerbalizerRegistry.getDefault().getVerbalizer(definition.getLocale());
    }

    /**
     * @return the text of the tree
     * @throws NullPointerException when a node the tree needs is missing (a null child or value)
     */
    public String convert(IlrSyntaxTree tree) {
        return write(tree.getRoot());
    }

    private String write(Expression node) {
        if ("Value".equals(node.getKind())) {
            return writeValue(node);
        }
        StringBuilder text = new StringBuilder();
        for (String chunk : IlrTemplates.split(node.getTemplate())) {
            if (!IlrTemplates.isPlaceholder(chunk)) {
                text.append(chunk);
                continue;
            }
            String key = IlrTemplates.key(chunk);
            List<Expression> children = node.getChildren();
            if (key.equals("*")) {
                for (int i = 0; i < children.size(); i++) {
                    text.append((i > 0) ? node.getSeparator() : "").append(write(children.get(i)));
                }
            } else if (key.equals("this")) {
                text.append(write(child(children, 0)));
            } else if (key.matches("\\d+")) {
                text.append(write(child(children, Integer.parseInt(key))));
            } else {
                text.append(verbalizer.verbalize(key, vocabulary.getTerm(key), IlrArticle.DEFINITE_ARTICLE, false));
            }
        }
        return text.toString();
    }

    private static Expression child(List<Expression> children, int index) {
        return (index < children.size()) ? children.get(index) : null;
    }

    private String writeValue(Expression node) {
        Object value = node.getValue();
        if (value instanceof String) {
            return "\"" + value + "\"";
        }
        if (value instanceof Double) {
            return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        }
        if (value instanceof Delay) {
            return ((Delay) value).toText(definition.getLocale());
        }
        if (value instanceof Duration) {
            return ((Duration) value).toText();
        }
        if (node.getConcept() != null && node.getConcept().getName().startsWith("bel_date.")) {
            boolean hasTime = Boolean.TRUE.equals(node.getProperties().get("hasTime"));
            boolean local = Boolean.TRUE.equals(node.getProperties().get("local"));
            SimpleDateFormat format = new SimpleDateFormat(hasTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd",
                    definition.getLocale());
            if (!local) {
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            return format.format((Date) value);
        }
        return value.toString();
    }
}
