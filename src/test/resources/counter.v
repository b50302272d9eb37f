// A counter with a parameterised width
module counter #(
   parameter WIDTH = 8,
   parameter NAME = "cnt"
) (
   input wire clk,
   input [WIDTH-1:0] load,
   output reg [WIDTH-1:0] q
);
endmodule
