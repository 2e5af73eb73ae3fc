/*
 * Jackson serializer that flattens a RouteGraph into a JSON object of route lines, route terminals
 * and the links between them, each link naming its two ends by string ids from getRouteNodeId.
 * Links are collected while lines and terminals are walked. The tree is built in memory and
 * written raw through the NodeMapper, so setNodeMapper must be called before serialize.
 */
package org.daldaren.modeling.web.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.util.Iterator;

import org.daldaren.diagram.connection.RouteGraph;
import org.daldaren.diagram.connection.RouteLine;
import org.daldaren.diagram.connection.RouteLink;
import org.daldaren.diagram.connection.RouteNode;
import org.daldaren.diagram.connection.RoutePoint;
import org.daldaren.diagram.connection.RouteTerminal;
import org.daldaren.modeling.web.JSONGenerator;
import org.daldaren.modeling.web.NodeMapper;

public class RouteGraphSerializer extends StdSerializer<RouteGraph> {

	private static final long serialVersionUID = -2239328941687246672L;

	/**
	 * Used both to convert terminal styles and to produce the final JSON string; serialize throws
	 * NullPointerException at the raw write if this was never set.
	 */
	private NodeMapper mapper;
	
    public RouteGraphSerializer() {
        this(null);
    }

    public RouteGraphSerializer(Class<RouteGraph> t) {
        super(t);
    }
    
    public void setNodeMapper(NodeMapper mapper) {
    	this.mapper = mapper;
    }
        
    @Override
    public void serialize(
    		RouteGraph rg, JsonGenerator jgen, SerializerProvider provider) 
    		throws IOException {
    	
    	ObjectNode rgNode = new ObjectNode(JsonNodeFactory.instance);
    	    	
    	// Created before both loops so the line and terminal passes can each append links to it.
    	ArrayNode linkNodes = rgNode.putArray("links");
    	
    	ArrayNode routeLineNodes = rgNode.putArray("routeLines");
    	    	
    	for (RouteLine routeLine : rg.getLines()) {

        	ObjectNode routeLineNode = routeLineNodes.addObject();
        	routeLineNode.put("isHorizonal", routeLine.isHorizontal());
        	routeLineNode.put("position", routeLine.getPosition());
        	// The cast requires line data to be a Long or null; any other type throws
        	// ClassCastException.
        	routeLineNode.put("data", (Long) routeLine.getData());
        	
        	for (RoutePoint point : routeLine.getPoints()) {
        		if (point instanceof RouteLink) {
        			RouteLink rl = (RouteLink)point;
        			
                	// Emitting the link only while visiting its A line means a link listed under
                	// both of its lines is still written once.
                	if (rl.getA().equals(routeLine)) {
    		        	ObjectNode linkNode = linkNodes.addObject();
    		        	linkNode.put("n1", getRouteNodeId(rl.getA())); 
    		        	linkNode.put("n2", getRouteNodeId(rl.getB())); 
                	}
        		}
        	}    		    	
    	}
    	
    	ArrayNode routeTerminalNodes = rgNode.putArray("routeTerminals");
    	
    	for (RouteTerminal routeTerminal : rg.getTerminals()) {

    		ObjectNode routeTerminalNode = routeTerminalNodes.addObject();
    		
    		routeTerminalNode.put("x", routeTerminal.getX());
    		routeTerminalNode.put("y", routeTerminal.getY());
    		routeTerminalNode.put("minX", routeTerminal.getMinX());
    		routeTerminalNode.put("minY", routeTerminal.getMinY());
    		routeTerminalNode.put("maxX", routeTerminal.getMaxX());
    		routeTerminalNode.put("maxY", routeTerminal.getMaxY());
    		routeTerminalNode.put("allowedDirections", routeTerminal.getAllowedDirections());
    		routeTerminalNode.put("data", (Long) routeTerminal.getData());
    		routeTerminalNode.put("routeToBounds", routeTerminal.isRouteToBounds());
 
    		routeTerminalNode.set("style", (routeTerminal.getStyle() != null ?
    				JSONGenerator.toJSON(mapper, routeTerminal.getStyle()) :
    					NullNode.getInstance()));
    		
    		ArrayNode lineEndLengths = routeTerminalNode.putArray("lineEndLengths");
    		// Always four entries, one per direction index 0 to 3, each falling back to 0.0 when
    		// the terminal has no style.
    		for (int dir = 0; dir < 4; ++dir) {
    			lineEndLengths.add(routeTerminal.getStyle() != null ? routeTerminal.getStyle().getLineEndLength(dir) : 0.0);
    		}

    		RouteLine line = routeTerminal.getLine();
    		// Only lines belonging to this graph are linked, so a terminal attached to an outside
    		// line gets no link.
    		if (line != null && rg.getLines().contains(line)) {
	        	ObjectNode linkNode = linkNodes.addObject();
	        	linkNode.put("n1", getRouteNodeId(routeTerminal)); 
	        	linkNode.put("n2", getRouteNodeId(routeTerminal.getLine()));     			
    		}
    	}
    	
    	//It seems that route graphs can also be composed of only two terminals 
    	//that are directly connected to each other
    	if (rg.getLines().isEmpty() 
    			&& rg.getTerminals().size() == 2) {
    		ObjectNode linkNode = linkNodes.addObject();

    		// n1 and n2 follow the terminal collection's iteration order.
    		Iterator<RouteTerminal> iter = rg.getTerminals().iterator();
    		linkNode.put("n1", getRouteNodeId(iter.next()));
    		linkNode.put("n2", getRouteNodeId(iter.next()));
    	}
    	// Writing the tree as a raw string uses the mapper's settings instead of jgen's own
    	// serializers.
    	jgen.writeRawValue(mapper.writeValueAsString(rgNode));
    }
    
    /**
     * Node data wins; a line without data but with a terminal gets the terminal's data plus the
     * count of lines reached through getNextTransient, e.g. data 42 with two further lines gives
     * "42_2". A line with neither gets "_transient_", other types null. The terminal's data must
     * be non-null.
     */
    public static String getRouteNodeId(RouteNode node) {
    	if (node.getData() != null) {
    		return node.getData().toString();
    	} else if (node instanceof RouteLine) {
    		RouteLine rl = (RouteLine)node;
    		if (rl.getData() != null) {
    			return rl.getData().toString();
    		} else {
    			if (rl.getTerminal() != null) {
    				String id = rl.getTerminal().getData().toString();
	    			int count = 0;
	    			RouteLine next = rl.getNextTransient();
	    			while (next != null) {
	    				++count;
	    				next = next.getNextTransient();
	    			}
	    			return id + "_" + count;
    			} else {
    				return "_transient_";
    			}
    		}
    	} else {
    		return null;
    	}
    }
    
    /**
     * A link's id joins the ids of its two lines, e.g. "7_9"; a terminal's data must be non-null,
     * and other point types give null.
     */
    public static String getRoutePointId(RoutePoint node) {
    	if (node instanceof RouteTerminal) {
    		RouteTerminal t = (RouteTerminal)node;
    		return t.getData().toString();
    	} else if (node instanceof RouteLink){
    		RouteLink rl = (RouteLink)node;
    		return getRouteNodeId(rl.getA()) + "_" + getRouteNodeId(rl.getB());
    	} else {
    		return null;
    	}
    }
}
