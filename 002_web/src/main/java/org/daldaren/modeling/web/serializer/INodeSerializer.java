/*
 * Jackson serializer that writes each INode as one JSON number taken from getId, rather than as an
 * object with its fields.
 */
package org.daldaren.modeling.web.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

import org.daldaren.scenegraph.INode;

public class INodeSerializer extends StdSerializer<INode> {

	private static final long serialVersionUID = 1573808275336613315L;

	public INodeSerializer() {
        this(null);
    }

    public INodeSerializer(Class<INode> t) {
        super(t);
    }

    @Override
    public void serialize(
    		INode value, JsonGenerator jgen, SerializerProvider provider) 
    		throws IOException, JsonProcessingException {
    	// writeNumber emits the id with no wrapping object, so the output is a bare numeric value.
    	jgen.writeNumber(value.getId());
    }
}
